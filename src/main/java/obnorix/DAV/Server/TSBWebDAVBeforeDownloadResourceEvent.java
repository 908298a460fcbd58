/*
 * Wraps a handler that runs before a resource download, taking a sender, a TSBString path and an
 * error-code holder. The constructors bind a target, and invoke passes the three arguments on
 * through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBWebDAVBeforeDownloadResourceEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVBeforeDownloadResourceEventCallback(DestructibleObject Sender, TSBString Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeDownloadResourceEvent() {
        super();
    }

    /**
     * The arguments go into one Object array in Callback parameter order, so a target bound by
     * name and types should take Sender, Path and ErrorCode in that order.
     */
    public final void invoke(DestructibleObject Sender, TSBString Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeDownloadResourceEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVBeforeDownloadResourceEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeDownloadResourceEvent(Callback sourceMethod) {
        // The literal name and Class list must match the Callback method exactly, with TSBString
        // rather than String for the path.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeDownloadResourceEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        TSBString.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
