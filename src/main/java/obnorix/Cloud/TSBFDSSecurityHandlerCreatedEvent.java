/*
 * Wraps a handler fired once a security handler has been created for a data-storage object. It
 * takes four arguments, two of them DestructibleObject. It can be bound from a MethodRecord, a
 * target with a method name and types, or a Callback.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBFDSSecurityHandlerCreatedEvent extends VirtualClassMethodInvoker {
    public TSBFDSSecurityHandlerCreatedEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject destructibleObject, TElCustomDataStorageObject obj, DestructibleObject destructibleObject2, TElCustomDataStorageSecurityHandler security_handler) {
        // Both DestructibleObject arguments share a type, so the compiler cannot catch them being
        // swapped; the array keeps destructibleObject first and destructibleObject2 third.
        invokeObjectFunc(new Object[]{destructibleObject, obj, destructibleObject2, security_handler});
    }

    public TSBFDSSecurityHandlerCreatedEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBFDSSecurityHandlerCreatedEvent(final Callback callback) {
        // The Class array lists DestructibleObject at the first and third positions, mirroring the
        // Callback signature.
        new VirtualClassMethodInvoker(callback, "tsbfdsSecurityHandlerCreatedEventCallback", new Class[]{DestructibleObject.class, TElCustomDataStorageObject.class, DestructibleObject.class, TElCustomDataStorageSecurityHandler.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        void tsbfdsSecurityHandlerCreatedEventCallback(DestructibleObject destructibleObject, TElCustomDataStorageObject obj, DestructibleObject destructibleObject2, TElCustomDataStorageSecurityHandler security_handler);
    }

    public TSBFDSSecurityHandlerCreatedEvent() {
    }

}
