/*
 * Wraps a handler that fires when a data-storage security handler reports a found signature,
 * passing a message verifier and a cancel holder. The handler can be bound from a MethodRecord, a
 * target with a method name and types, or a Callback. invoke packs the five arguments and hands
 * them to invokeObjectFunc.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TSBBoolean;

public final class TSBDataStorageSecHandlerSignatureFoundEvent extends VirtualClassMethodInvoker {
    public TSBDataStorageSecHandlerSignatureFoundEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, boolean b, int i, TElMessageVerifier verifier, TSBBoolean cancel) {
        // The primitive b and i are autoboxed to Boolean and Integer inside the Object array.
        invokeObjectFunc(new Object[]{destructibleObject, b, i, verifier, cancel});
    }

    public TSBDataStorageSecHandlerSignatureFoundEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBDataStorageSecHandlerSignatureFoundEvent(final Callback callback) {
        // Boolean.TYPE and Integer.TYPE stand for the primitive boolean and int parameters of the
        // Callback method, not their wrapper classes.
        new VirtualClassMethodInvoker(callback, "tsbDataStorageSecHandlerSignatureFoundEventCallback", new Class[]{DestructibleObject.class, Boolean.TYPE, Integer.TYPE, TElMessageVerifier.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbDataStorageSecHandlerSignatureFoundEventCallback(DestructibleObject destructibleObject, boolean b, int i, TElMessageVerifier verifier, TSBBoolean cancel);
    }

    public TSBDataStorageSecHandlerSignatureFoundEvent() {
    }

}
