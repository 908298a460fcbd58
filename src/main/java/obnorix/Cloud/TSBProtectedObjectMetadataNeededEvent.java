/*
 * Wraps a handler that is asked for a protected object's metadata, given only the sender, and
 * returns it as a byte array. It can be bound from a MethodRecord, a target with a method name and
 * types, or a Callback.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBProtectedObjectMetadataNeededEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectMetadataNeededEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final byte[] invoke(DestructibleObject destructibleObject) {
        // The Object result is cast to byte[]; null passes through unchanged, and any other type
        // throws ClassCastException.
        return (byte[]) invokeObjectFunc(new Object[]{destructibleObject});
    }

    public TSBProtectedObjectMetadataNeededEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectMetadataNeededEvent(final Callback callback) {
        // The one-entry Class array matches the single DestructibleObject parameter of the
        // Callback method.
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectMetadataNeededEventCallback", new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        byte[] tsbProtectedObjectMetadataNeededEventCallback(DestructibleObject destructibleObject);
    }

    public TSBProtectedObjectMetadataNeededEvent() {
    }

}
