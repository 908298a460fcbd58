/*
 * Wraps a handler that reads one block of a protected object. It receives a position, a byte array
 * with a start and a size, and holders for the received size and a cancel flag. It can be bound
 * from a MethodRecord, a target with a method name and types, or a Callback.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class TSBProtectedObjectBlockReadEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectBlockReadEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, long position, byte[] block, int blockStart, int blockSize, TSBInteger blockSizeReceived, TSBBoolean cancel) {
        // The block array is passed by reference, so bytes a handler writes into it are visible to
        // the caller; position is autoboxed to Long.
        invokeObjectFunc(new Object[]{destructibleObject, position, block, blockStart, blockSize, blockSizeReceived, cancel});
    }

    public TSBProtectedObjectBlockReadEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectBlockReadEvent(final Callback callback) throws ClassNotFoundException {
        // Class.forName("[B") names the byte[] class, and because that call declares the checked
        // ClassNotFoundException, this constructor must declare it too.
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectBlockReadEventCallback", new Class[]{DestructibleObject.class, Long.TYPE, Class.forName("[B"), Integer.TYPE, Integer.TYPE, TSBInteger.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectBlockReadEventCallback(DestructibleObject destructibleObject, long position, byte[] block, int blockStart, int blockSize, TSBInteger blockSizeReceived, TSBBoolean cancel);
    }

    public TSBProtectedObjectBlockReadEvent() {
    }

}
