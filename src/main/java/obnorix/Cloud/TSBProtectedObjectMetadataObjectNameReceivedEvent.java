/*
 * Wraps a handler that receives the object name read from a protected object's metadata, along
 * with the sender. It can be bound from a MethodRecord, a target with a method name and types, or
 * a Callback. invoke packs both arguments for invokeObjectFunc and returns nothing.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBProtectedObjectMetadataObjectNameReceivedEvent extends VirtualClassMethodInvoker {
    public TSBProtectedObjectMetadataObjectNameReceivedEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, String objectName) {
        // The objectName String goes second, after the sender, as in the Callback signature.
        invokeObjectFunc(new Object[]{destructibleObject, objectName});
    }

    public TSBProtectedObjectMetadataObjectNameReceivedEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBProtectedObjectMetadataObjectNameReceivedEvent(final Callback callback) {
        // String.class here must match the objectName parameter type exactly; the name string must
        // match the Callback method name.
        new VirtualClassMethodInvoker(callback, "tsbProtectedObjectMetadataObjectNameReceivedEventCallback", new Class[]{DestructibleObject.class, String.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbProtectedObjectMetadataObjectNameReceivedEventCallback(DestructibleObject destructibleObject, String objectName);
    }

    public TSBProtectedObjectMetadataObjectNameReceivedEvent() {
    }

}
