/*
 * Wraps a handler that takes just a sender and a long handle as one callable object, bound from a
 * MethodRecord, a named method on a target, or a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPStartProcessEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPStartProcessEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Passes a two-element array, the sender and then Handle boxed to a Long, to invokeObjectFunc.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle});
    }

    public TSBKMIPStartProcessEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The two-entry type list matches Callback's method.
     */
    public TSBKMIPStartProcessEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipStartProcessEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPStartProcessEvent() {
    }

    public interface Callback {
        void tsbkmipStartProcessEventCallback(app.crypto.support.DestructibleObject Sender, long Handle);
    }
}
