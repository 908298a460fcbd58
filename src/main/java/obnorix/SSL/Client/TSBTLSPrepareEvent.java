/*
 * Wraps a listener for a TLS-prepare notification that carries only the sender. A listener is
 * bound by method record, by target, name and parameter types, or by a Callback, and invoke puts
 * the sender into a one-element array for the inherited dispatcher.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTLSPrepareEvent extends VirtualClassMethodInvoker {
    public TSBTLSPrepareEvent() {
    }

    public TSBTLSPrepareEvent(MethodRecord record) {
        super(record);
    }

    public TSBTLSPrepareEvent(Object obj, String string, Class[] classArray) {
        super(obj, string, classArray);
    }

    public final void invoke(DestructibleObject Sender) {
        Object[] args = {Sender};
        invokeObjectFunc(args);
    }


    /**
     * Resolves tsbtlsPrepareEventCallback on a temporary invoker with one DestructibleObject
     * parameter, then copies its method record into this instance.
     */
    public TSBTLSPrepareEvent(Callback callback) {
        new VirtualClassMethodInvoker(callback, "tsbtlsPrepareEventCallback", new Class[]{DestructibleObject.class}).method
                .fpcDeepCopy(method);
    }

    public interface Callback {

        void tsbtlsPrepareEventCallback(DestructibleObject Sender);

    }

}
