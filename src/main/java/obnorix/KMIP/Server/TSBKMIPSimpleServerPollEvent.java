/*
 * Wraps a handler that takes a sender, a handle, a byte-array item ID and a TSBInteger as one
 * callable object. Binding from a Callback looks up the byte[] class, and any failure during that
 * is rethrown unchanged.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerPollEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerPollEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and forwards the four arguments in declared order, with ItemID as a
     * single array element.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, byte[] ItemID, obnorix.Base.TSBInteger Status) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, ItemID, Status});
    }

    public TSBKMIPSimpleServerPollEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    public TSBKMIPSimpleServerPollEvent(Callback cbck) {
        try {
            // "[B" is the JVM name for byte[], and Class.forName throws a checked exception, hence
            // the surrounding try.
            java.lang.Class byteArrayClass = java.lang.Class.forName("[B");
            // Binds the callback's method and copies it into this event.
            new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerPollEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, byteArrayClass, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
        } catch (java.lang.Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only marks this branch as ending for
            // the compiler.
            throw sneakyThrow(thrown);
        }
    }

    public TSBKMIPSimpleServerPollEvent() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
        // The unchecked, erased cast leaves the original throwable as it was when it is thrown.
        throw (T) thrown;
    }

    public interface Callback {
        void tsbkmipSimpleServerPollEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, byte[] ItemID, obnorix.Base.TSBInteger Status);
    }
}
