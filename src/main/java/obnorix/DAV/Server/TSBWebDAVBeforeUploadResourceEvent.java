/*
 * Wraps a handler run before a resource upload, taking a sender, a TSBString path and an
 * error-code holder, and relays calls to it through the inherited invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBWebDAVBeforeUploadResourceEvent extends VirtualClassMethodInvoker {

    /**
     * The path here is a TSBString, not the String used by most of these events, and the Class
     * list in the last constructor says the same.
     */
    public interface Callback {

        void tsbWebDAVBeforeUploadResourceEventCallback(DestructibleObject Sender, TSBString Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeUploadResourceEvent() {
        super();
    }

    public final void invoke(DestructibleObject Sender, TSBString Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeUploadResourceEvent(MethodRecord method) {
        super(method);
    }

    /**
     * The method named here should take DestructibleObject, TSBString and TSBInteger, which are
     * the types invoke passes.
     */
    public TSBWebDAVBeforeUploadResourceEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeUploadResourceEvent(Callback sourceMethod) {
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeUploadResourceEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        TSBString.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
