/*
 * Wraps a handler that takes a sender, a handle, a byte array and two TSBInteger objects as one
 * callable object. Binding from a Callback needs the byte[] class, so a failure during the lookup
 * or the binding is rethrown unchanged rather than wrapped.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerCancelEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerCancelEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and forwards all five arguments in declared order, with the byte
     * array as one element, to invokeObjectFunc.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, byte[] BatchItemID, obnorix.Base.TSBInteger Result, obnorix.Base.TSBInteger ErrorCode) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, BatchItemID, Result, ErrorCode});
    }

    public TSBKMIPSimpleServerCancelEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    public TSBKMIPSimpleServerCancelEvent(Callback cbck) {
        try {
            // The JVM name "[B" resolves to byte[].class, and Class.forName declares a checked
            // exception, so the lookup sits inside the try block.
            java.lang.Class byteArrayClass = java.lang.Class.forName("[B");
            // Binds the callback's method and copies it into this event.
            new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerCancelEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, byteArrayClass, obnorix.Base.TSBInteger.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
        } catch (java.lang.Throwable thrown) {
            // sneakyThrow never returns normally; the leading throw only lets the compiler treat
            // this branch as ending.
            throw sneakyThrow(thrown);
        }
    }

    public TSBKMIPSimpleServerCancelEvent() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is,
        // whatever type T is inferred to be.
        throw (T) thrown;
    }

    public interface Callback {
        void tsbkmipSimpleServerCancelEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, byte[] BatchItemID, obnorix.Base.TSBInteger Result, obnorix.Base.TSBInteger ErrorCode);
    }
}
