/*
 * Wraps a data-storage progress handler so code can fire it without knowing its target. A handler
 * is bound in one of three ways: from a MethodRecord, from a target object with a method name and
 * parameter types, or from a Callback implementation. The sender comes first here, unlike
 * TSBDataStorageProgressFunc.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBDataStorageProgressEvent extends VirtualClassMethodInvoker {
    public TSBDataStorageProgressEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, TSBDataStorageOperation tSBDataStorageOperation, long progress, long maxProgress, TSBBoolean cancel) {
        // The two long counters are autoboxed to Long, and the array order matches the Callback
        // parameter order.
        invokeObjectFunc(new Object[]{destructibleObject, tSBDataStorageOperation, progress, maxProgress, cancel});
    }

    public TSBDataStorageProgressEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBDataStorageProgressEvent(final Callback callback) {
        // The name string and Class array repeat the Callback method exactly, using Long.TYPE for
        // primitive long, so a change to the interface must be made here too.
        new VirtualClassMethodInvoker(callback, "tsbDataStorageProgressEventCallback", new Class[]{DestructibleObject.class, TSBDataStorageOperation.class, Long.TYPE, Long.TYPE, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbDataStorageProgressEventCallback(DestructibleObject destructibleObject, TSBDataStorageOperation tSBDataStorageOperation, long progress, long maxProgress, TSBBoolean cancel);
    }

    public TSBDataStorageProgressEvent() {
    }

}
