/*
 * Wraps a handler that maps a long handle and request bytes to response bytes as one callable
 * object. Unlike the other events, invoke returns the handler's result.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerResponseEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerResponseEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * The inherited call's result is cast to byte[]: a null result comes back as null, and a
     * result of any other type raises ClassCastException.
     */
    public final byte[] invoke(long Handle, byte[] Request) {return (byte[])invokeObjectFunc(new java.lang.Object[]{Handle, Request});
    }

    public TSBKMIPSimpleServerResponseEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    public TSBKMIPSimpleServerResponseEvent(Callback cbck) {
        try {
            // "[B" resolves to byte[].class, which serves both as a parameter type and, in the
            // interface, as the return type.
            java.lang.Class byteArrayClass = java.lang.Class.forName("[B");
            // Binds the callback's method and copies it into this event.
            new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerResponseEventCallback", new java.lang.Class[]{long.class, byteArrayClass}).method.fpcDeepCopy(method);
        } catch (java.lang.Throwable thrown) {
            // sneakyThrow never returns, so the constructor ends here with the original throwable.
            throw sneakyThrow(thrown);
        }
    }

    public TSBKMIPSimpleServerResponseEvent() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface Callback {
        byte[] tsbkmipSimpleServerResponseEventCallback(long Handle, byte[] Request);
    }
}
