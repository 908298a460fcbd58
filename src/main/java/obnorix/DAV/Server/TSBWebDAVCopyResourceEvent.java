/*
 * Wraps a handler for copying a resource. It takes a sender, source and destination paths, a
 * recursive flag, a depth value and an error-code holder, and relays all six through
 * invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;
import obnorix.DAV.TSBWebDAVDepth;

public final class TSBWebDAVCopyResourceEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVCopyResourceEventCallback(DestructibleObject Sender, String SrcPath, String DstPath, boolean Recursive, TSBWebDAVDepth Depth, TSBInteger ErrorCode);
    }

    public TSBWebDAVCopyResourceEvent() {
        super();
    }

    /**
     * Recursive is autoboxed to Boolean when it goes into the Object array, so invokeObjectFunc
     * receives a wrapper even though Callback takes a primitive.
     */
    public final void invoke(DestructibleObject Sender, String SrcPath, String DstPath, boolean Recursive, TSBWebDAVDepth Depth, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, SrcPath, DstPath, Recursive, Depth, ErrorCode});
    }

    public TSBWebDAVCopyResourceEvent(MethodRecord method) {
        super(method);
    }

    /**
     * A target bound here should take six parameters in Callback order, the last of them a
     * TSBInteger.
     */
    public TSBWebDAVCopyResourceEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVCopyResourceEvent(Callback sourceMethod) {
        // boolean.class, not Boolean.class, matches the primitive Recursive parameter of the
        // Callback method.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVCopyResourceEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        String.class,
                        boolean.class,
                        TSBWebDAVDepth.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
