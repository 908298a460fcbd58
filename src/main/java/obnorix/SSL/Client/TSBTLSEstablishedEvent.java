/*
 * Wraps a listener for a TLS-established notification that carries only the sender. A listener is
 * bound by method record, by target, name and parameter types, or by a Callback, and invoke puts
 * the sender into a one-element array for the inherited dispatcher.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTLSEstablishedEvent extends VirtualClassMethodInvoker {
    public TSBTLSEstablishedEvent() {
    }

    public TSBTLSEstablishedEvent(MethodRecord record) {
        super(record);
    }

    public TSBTLSEstablishedEvent(Object obj, String string, Class[] classArray) {
        super(obj, string, classArray);
    }

    public final void invoke(DestructibleObject Sender) {
        Object[] args = {Sender};
        invokeObjectFunc(args);
    }


    /**
     * Resolves tsbtlsEstablishedEventCallback on a temporary invoker with one DestructibleObject
     * parameter, then copies its method record into this instance.
     */
    public TSBTLSEstablishedEvent(Callback callback) {
        new VirtualClassMethodInvoker(callback, "tsbtlsEstablishedEventCallback", new Class[]{DestructibleObject.class}).method
                .fpcDeepCopy(method);
    }

    public interface Callback {

        void tsbtlsEstablishedEventCallback(DestructibleObject Sender);

    }

}
