/*
 * Wraps a write handler of a protected object that receives a byte buffer with an offset and a
 * count. It can be bound from a MethodRecord, a target with a method name and types, or a
 * Callback. invoke packs the four arguments for invokeObjectFunc and returns nothing.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBProtectedObjectWriteEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectWriteEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, byte[] buffer, int offset, int count) {
        // The buffer is passed by reference, while offset and count are autoboxed to Integer in
        // the Object array.
        invokeObjectFunc(new Object[]{destructibleObject, buffer, offset, count});
    }

    public TSBProtectedObjectWriteEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectWriteEvent(final Callback callback) throws ClassNotFoundException {
        // The types byte[], int, int follow the sender in the same order as the Callback method;
        // "[B" denotes byte[].
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectWriteEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectWriteEventCallback(DestructibleObject destructibleObject, byte[] buffer, int offset, int count);
    }

    public TSBProtectedObjectWriteEvent() {
    }

}
