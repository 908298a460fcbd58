/*
 * Wraps a handler that takes a sender, a handle, a byte-array seed and two TSBInteger objects as
 * one callable object. Binding from a Callback needs the byte[] class, and a failure there or in
 * binding is rethrown as the original throwable.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerRNGSeedEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerRNGSeedEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and passes the five arguments in declared order, with Seed as one
     * array element, to invokeObjectFunc.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, byte[] Seed, obnorix.Base.TSBInteger Result, obnorix.Base.TSBInteger ErrorCode) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, Seed, Result, ErrorCode});
    }

    public TSBKMIPSimpleServerRNGSeedEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    public TSBKMIPSimpleServerRNGSeedEvent(Callback cbck) {
        try {
            // "[B" resolves to byte[].class, and since Class.forName declares a checked exception
            // the lookup must sit in the try block.
            java.lang.Class byteArrayClass = java.lang.Class.forName("[B");
            // Binds the callback's method and copies it into this event.
            new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerRNGSeedEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, byteArrayClass, obnorix.Base.TSBInteger.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
        } catch (java.lang.Throwable thrown) {
            // sneakyThrow does not return; the leading throw lets the compiler accept that the
            // constructor ends here.
            throw sneakyThrow(thrown);
        }
    }

    public TSBKMIPSimpleServerRNGSeedEvent() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
        // Because the cast is unchecked and erased, the throwable passed in is rethrown without
        // wrapping.
        throw (T) thrown;
    }

    public interface Callback {
        void tsbkmipSimpleServerRNGSeedEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, byte[] Seed, obnorix.Base.TSBInteger Result, obnorix.Base.TSBInteger ErrorCode);
    }
}
