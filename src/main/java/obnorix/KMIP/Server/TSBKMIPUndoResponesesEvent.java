/*
 * Wraps a handler that takes a sender, a handle and a TElKMIPResponseMessage as one callable
 * object, bound from a MethodRecord, a named method on a target, or a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPUndoResponesesEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPUndoResponesesEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and forwards the three arguments in declared order to
     * invokeObjectFunc, dropping its return value.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, obnorix.KMIP.TElKMIPResponseMessage ResponseMessage) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, ResponseMessage});
    }

    public TSBKMIPUndoResponesesEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The method name string must match the Callback method's name exactly, spelling included.
     */
    public TSBKMIPUndoResponesesEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipUndoResponesesEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, obnorix.KMIP.TElKMIPResponseMessage.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPUndoResponesesEvent() {
    }

    public interface Callback {
        void tsbkmipUndoResponesesEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, obnorix.KMIP.TElKMIPResponseMessage ResponseMessage);
    }
}
