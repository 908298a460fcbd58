/*
 * Wraps a read handler of a protected object that takes a byte buffer with an offset and a count.
 * It can be bound from a MethodRecord, a target with a method name and types, or a Callback.
 * invoke packs the four arguments for invokeObjectFunc and returns nothing.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBProtectedObjectReadEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectReadEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, byte[] buffer, int offset, int count) {
        // The buffer is shared by reference, so any bytes the handler places there reach the
        // caller; offset and count are autoboxed.
        invokeObjectFunc(new Object[]{destructibleObject, buffer, offset, count});
    }

    public TSBProtectedObjectReadEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectReadEvent(final Callback callback) throws ClassNotFoundException {
        // The Class array must list byte[], int, int in this order; "[B" is the JVM name for
        // byte[].
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectReadEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectReadEventCallback(DestructibleObject destructibleObject, byte[] buffer, int offset, int count);
    }

    public TSBProtectedObjectReadEvent() {
    }

}
