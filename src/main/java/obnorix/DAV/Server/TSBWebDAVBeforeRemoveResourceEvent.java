/*
 * Carries a handler fired before a resource is removed, with a sender, a String path and an
 * error-code holder, and forwards calls to it through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeRemoveResourceEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVBeforeRemoveResourceEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeRemoveResourceEvent() {
        super();
    }

    /**
     * No value is returned, and whatever invokeObjectFunc yields is dropped, unlike the free-busy
     * event, which casts its result.
     */
    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeRemoveResourceEvent(MethodRecord method) {
        super(method);
    }

    /**
     * Use this constructor when the target is not a Callback; the name and types given should
     * describe a method taking Sender, Path and ErrorCode in that order.
     */
    public TSBWebDAVBeforeRemoveResourceEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeRemoveResourceEvent(Callback sourceMethod) {
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeRemoveResourceEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
