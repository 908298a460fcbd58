/*
 * Wraps a listener for an open-session notification that carries a sender and a reuse flag. A
 * listener is bound through a method record, through a target, name and parameter types, or
 * through a Callback, and invoke passes both values to the inherited dispatcher.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSLOpenSessionEvent extends VirtualClassMethodInvoker {
    public TSBSSLOpenSessionEvent() {
    }

    public TSBSSLOpenSessionEvent(MethodRecord record) {
        super(record);
    }

    public TSBSSLOpenSessionEvent(Object obj, String string, Class[] classArray) {
        super(obj, string, classArray);
    }

    /**
     * Reused is autoboxed into the argument array, and the sender-then-flag order must match the
     * parameter types bound at construction.
     */
    public final void invoke(DestructibleObject Sender, boolean Reused) {
        Object[] args = {Sender, Reused};
        invokeObjectFunc(args);
    }


    /**
     * Resolves tsbsslOpenSessionEventCallback on a temporary invoker with the (DestructibleObject,
     * boolean) signature, then deep-copies that method record into this instance.
     */
    public TSBSSLOpenSessionEvent(Callback callback) {
        new VirtualClassMethodInvoker(callback, "tsbsslOpenSessionEventCallback", new Class[]{DestructibleObject.class, boolean.class}).method
                .fpcDeepCopy(method);
    }

    public interface Callback {

        void tsbsslOpenSessionEventCallback(DestructibleObject Sender, boolean Reused);

    }

}
