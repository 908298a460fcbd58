/*
 * Wraps a handler that receives a body block of a protected object as a byte array with a start
 * offset and a size. It can be bound from a MethodRecord, a target with a method name and types,
 * or a Callback. invoke forwards the four arguments through invokeObjectFunc.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBProtectedObjectBodyBlockEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectBodyBlockEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, byte[] data, int dataStart, int dataSize) {
        // The data array is placed in the Object array as-is; dataStart and dataSize are autoboxed
        // to Integer.
        invokeObjectFunc(new Object[]{destructibleObject, data, dataStart, dataSize});
    }

    public TSBProtectedObjectBodyBlockEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectBodyBlockEvent(final Callback callback) throws ClassNotFoundException {
        // "[B" is the JVM name of byte[], and Class.forName forces the ClassNotFoundException
        // clause on this constructor.
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectBodyBlockEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectBodyBlockEventCallback(DestructibleObject destructibleObject, byte[] data, int dataStart, int dataSize);
    }

    public TSBProtectedObjectBodyBlockEvent() {
    }

}
