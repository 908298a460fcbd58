/*
 * Wraps a data-storage progress handler whose sender parameter comes fourth, after the operation
 * and the two counters. ProgressFuncCopier builds copies through the no-argument constructor and
 * fpcDeepCopy. A handler can come from a MethodRecord, a target with a method name and types, or a
 * Callback.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBDataStorageProgressFunc extends VirtualClassMethodInvoker {
    public TSBDataStorageProgressFunc(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(TSBDataStorageOperation tSBDataStorageOperation, long progress, long maxProgress, DestructibleObject destructibleObject, TSBBoolean cancel) {
        // Arguments go into the Object array in the same order as the Callback method, with
        // progress and maxProgress autoboxed to Long.
        invokeObjectFunc(new Object[]{tSBDataStorageOperation, progress, maxProgress, destructibleObject, cancel});
    }

    public TSBDataStorageProgressFunc(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBDataStorageProgressFunc(final Callback callback) {
        // The Class array lists DestructibleObject fourth, matching the Callback signature;
        // reordering one without the other breaks the pairing.
        new VirtualClassMethodInvoker(callback, "tsbDataStorageProgressFuncCallback", new Class[]{TSBDataStorageOperation.class, Long.TYPE, Long.TYPE, DestructibleObject.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbDataStorageProgressFuncCallback(TSBDataStorageOperation tSBDataStorageOperation, long progress, long maxProgress, DestructibleObject destructibleObject, TSBBoolean cancel);
    }

    public TSBDataStorageProgressFunc() {
    }

}
