/*
 * Wraps a handler that is asked to supply a security handler for a data-storage element object;
 * unlike most events here, invoke returns a value. It can be bound from a MethodRecord, a target
 * with a method name and types, or a Callback returning TElCustomDataStorageSecurityHandler.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBFDSSecurityHandlerNeededEvent extends VirtualClassMethodInvoker {
    public TSBFDSSecurityHandlerNeededEvent(MethodRecord methodRecord) {
        super(methodRecord);
    }

    public final TElCustomDataStorageSecurityHandler invoke(DestructibleObject destructibleObject, TElCustomDataStorageObject element_object, DestructibleObject destructibleObject2) {
        // The Object result of invokeObjectFunc is cast back; a null result passes through, and
        // any other type throws ClassCastException.
        return (TElCustomDataStorageSecurityHandler) invokeObjectFunc(new Object[]{destructibleObject, element_object, destructibleObject2});
    }

    public TSBFDSSecurityHandlerNeededEvent(Object obj, String str, Class[] clsArr) {
        super(obj, str, clsArr);
    }

    public TSBFDSSecurityHandlerNeededEvent(final Callback callback) {
        // Only the parameter types are listed here; the return type is not part of the Class
        // array.
        new VirtualClassMethodInvoker(callback, "tsbfdsSecurityHandlerNeededEventCallback", new Class[]{DestructibleObject.class, TElCustomDataStorageObject.class, DestructibleObject.class}).method.fpcDeepCopy(method);
    }

    public interface Callback {
        TElCustomDataStorageSecurityHandler tsbfdsSecurityHandlerNeededEventCallback(DestructibleObject destructibleObject, TElCustomDataStorageObject element_object, DestructibleObject destructibleObject2);
    }

    public TSBFDSSecurityHandlerNeededEvent() {
    }

}
