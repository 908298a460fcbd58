/*
 * Wraps a handler that takes a sender, a handle, an int bit size and a params object as one
 * callable object, bound from a MethodRecord, a named method on a target, or a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerRNGRetrieveEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerRNGRetrieveEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Handle is boxed to a Long and SizeInBits to an Integer, then the four values go in declared
     * order to invokeObjectFunc.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, int SizeInBits, TElKMIPSimpleServerRNGRetrieveEventParams Params) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, SizeInBits, Params});
    }

    public TSBKMIPSimpleServerRNGRetrieveEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * int.class matches SizeInBits, and the type list must follow the Callback method's
     * parameters.
     */
    public TSBKMIPSimpleServerRNGRetrieveEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerRNGRetrieveEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, int.class, TElKMIPSimpleServerRNGRetrieveEventParams.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerRNGRetrieveEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerRNGRetrieveEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, int SizeInBits, TElKMIPSimpleServerRNGRetrieveEventParams Params);
    }
}
