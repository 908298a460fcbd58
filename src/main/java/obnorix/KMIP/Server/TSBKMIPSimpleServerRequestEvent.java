/*
 * Wraps a handler that takes only a long handle and a byte-array request, with no sender, as one
 * callable object. Binding from a Callback looks up the byte[] class and rethrows any failure
 * unchanged.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerRequestEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerRequestEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * The array holds exactly two elements, the boxed Long handle and the request bytes, in that
     * order.
     */
    public final void invoke(long Handle, byte[] Request) {invokeObjectFunc(new java.lang.Object[]{Handle, Request});
    }

    public TSBKMIPSimpleServerRequestEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    public TSBKMIPSimpleServerRequestEvent(Callback cbck) {
        try {
            // "[B" is byte[] in JVM notation, and the checked exception from Class.forName is why
            // a try block is needed.
            java.lang.Class byteArrayClass = java.lang.Class.forName("[B");
            // Binds the callback's method and copies it into this event.
            new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerRequestEventCallback", new java.lang.Class[]{long.class, byteArrayClass}).method.fpcDeepCopy(method);
        } catch (java.lang.Throwable thrown) {
            // sneakyThrow never returns; throw is written only so the compiler sees the branch
            // end.
            throw sneakyThrow(thrown);
        }
    }

    public TSBKMIPSimpleServerRequestEvent() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
        // The erased, unchecked cast rethrows the given throwable as it is.
        throw (T) thrown;
    }

    public interface Callback {
        void tsbkmipSimpleServerRequestEventCallback(long Handle, byte[] Request);
    }
}
