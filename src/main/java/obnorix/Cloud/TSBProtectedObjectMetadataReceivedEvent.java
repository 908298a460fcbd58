/*
 * Wraps a handler that receives the metadata of a protected object as a byte array, together with
 * the sender. It can be bound from a MethodRecord, a target with a method name and types, or a
 * Callback. invoke packs both arguments and forwards them through invokeObjectFunc.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBProtectedObjectMetadataReceivedEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectMetadataReceivedEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, byte[] metadata) {
        // The metadata array is passed by reference, so the handler sees the caller's own array.
        invokeObjectFunc(new Object[]{destructibleObject, metadata});
    }

    public TSBProtectedObjectMetadataReceivedEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectMetadataReceivedEvent(final Callback callback) throws ClassNotFoundException {
        // Class.forName("[B") yields byte[].class, and its checked ClassNotFoundException is why
        // this constructor declares throws.
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectMetadataReceivedEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectMetadataReceivedEventCallback(DestructibleObject destructibleObject, byte[] metadata);
    }

    public TSBProtectedObjectMetadataReceivedEvent() {
    }

}
