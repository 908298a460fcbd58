/*
 * Wraps a handler that takes a sender, a long handle, an identifier string and a TSBInteger as one
 * callable object, bound from a MethodRecord, a named method on a target, or a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerRecoverObjectEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerRecoverObjectEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and forwards the four arguments in declared order to
     * invokeObjectFunc, dropping its return value.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TSBInteger Status) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, UniqueIdentifier, Status});
    }

    public TSBKMIPSimpleServerRecoverObjectEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The superclass's no-argument constructor runs first, and the name and types here repeat
     * Callback's method.
     */
    public TSBKMIPSimpleServerRecoverObjectEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerRecoverObjectEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, java.lang.String.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerRecoverObjectEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerRecoverObjectEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TSBInteger Status);
    }
}
