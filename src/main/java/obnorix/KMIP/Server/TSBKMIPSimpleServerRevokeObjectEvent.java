/*
 * Wraps a handler that takes a sender, a handle, an identifier, an int reason code, a message
 * string and a TSBInteger as one callable object, bound from a MethodRecord, a named method on a
 * target, or a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerRevokeObjectEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerRevokeObjectEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Handle is boxed to a Long and RevocationReasonCode to an Integer, then all six arguments go
     * in declared order to invokeObjectFunc.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, int RevocationReasonCode, java.lang.String RevocationMessage, obnorix.Base.TSBInteger Status) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, UniqueIdentifier, RevocationReasonCode, RevocationMessage, Status});
    }

    public TSBKMIPSimpleServerRevokeObjectEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The list holds java.lang.String.class twice, once for the identifier and once for the
     * message, and their order must follow the Callback method.
     */
    public TSBKMIPSimpleServerRevokeObjectEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerRevokeObjectEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, java.lang.String.class, int.class, java.lang.String.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerRevokeObjectEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerRevokeObjectEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, int RevocationReasonCode, java.lang.String RevocationMessage, obnorix.Base.TSBInteger Status);
    }
}
