/*
 * Wraps a listener for an init-session notification that carries a sender and a client-mode flag.
 * A listener is bound through a method record, through a target, name and parameter types, or
 * through a Callback, and invoke passes both values to the inherited dispatcher.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSLInitSessionEvent extends VirtualClassMethodInvoker {
    public TSBSSLInitSessionEvent() {
    }

    public TSBSSLInitSessionEvent(MethodRecord record) {
        super(record);
    }

    public TSBSSLInitSessionEvent(Object obj, String string, Class[] classArray) {
        super(obj, string, classArray);
    }

    /**
     * ClientMode is autoboxed into the argument array, and the sender-then-flag order must match
     * the parameter types bound at construction.
     */
    public final void invoke(DestructibleObject sender, boolean ClientMode) {
        Object[] args = {sender, ClientMode};
        invokeObjectFunc(args);
    }


    /**
     * Resolves the callback's method on a temporary invoker with the (DestructibleObject, boolean)
     * signature, then deep-copies that method record into this instance's own record.
     */
    public TSBSSLInitSessionEvent(Callback callback) {
        new VirtualClassMethodInvoker(callback, "tsbsslInitSessionEventCallback", new Class[]{DestructibleObject.class, boolean.class}).method
                .fpcDeepCopy(method);
    }

    public interface Callback {

        void tsbsslInitSessionEventCallback(DestructibleObject Sender, boolean ClientMode);

    }

}
