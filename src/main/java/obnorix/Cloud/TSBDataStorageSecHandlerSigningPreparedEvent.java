/*
 * Wraps a handler for the signing-prepared step of a data-storage security handler, passing the
 * sender and a TElMessageSigner. It can be bound from a MethodRecord, a target with a method name
 * and types, or a Callback. invoke packs the two arguments for invokeObjectFunc and returns
 * nothing.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElMessageSigner;

public final class TSBDataStorageSecHandlerSigningPreparedEvent extends VirtualClassMethodInvoker {
    public TSBDataStorageSecHandlerSigningPreparedEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, TElMessageSigner signer) {
        // The sender goes first and the signer second, matching the Callback parameter order.
        invokeObjectFunc(new Object[]{destructibleObject, signer});
    }

    public TSBDataStorageSecHandlerSigningPreparedEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBDataStorageSecHandlerSigningPreparedEvent(final Callback callback) {
        // The method name and the two-entry Class array must stay identical to the Callback
        // declaration below.
        new VirtualClassMethodInvoker(callback, "tsbDataStorageSecHandlerSigningPreparedEventCallback", new Class[]{DestructibleObject.class, TElMessageSigner.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbDataStorageSecHandlerSigningPreparedEventCallback(DestructibleObject destructibleObject, TElMessageSigner signer);
    }

    public TSBDataStorageSecHandlerSigningPreparedEvent() {
    }

}
