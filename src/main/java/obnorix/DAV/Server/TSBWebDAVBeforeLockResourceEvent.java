/*
 * Wraps a handler called before a resource is locked, given a sender, a String path and an
 * error-code holder. A constructor binds the target, and invoke forwards the three arguments.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeLockResourceEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVBeforeLockResourceEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeLockResourceEvent() {
        super();
    }

    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVBeforeLockResourceEvent(MethodRecord method) {
        super(method);
    }

    /**
     * invoke always passes exactly three arguments, Sender, Path and ErrorCode, so the named
     * method should accept that list.
     */
    public TSBWebDAVBeforeLockResourceEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeLockResourceEvent(Callback sourceMethod) {
        // The temporary invoker only builds the record and is not kept; only its deep-copied
        // method survives in this event.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeLockResourceEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
