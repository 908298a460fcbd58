/*
 * Wraps a handler for a finished resource download, given a sender, a String path and an
 * error-code holder, and relays calls to it through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVDownloadResourceCompletedEvent extends VirtualClassMethodInvoker {

    /**
     * Path is a String here, whereas the before-download handler takes a TSBString, so callers of
     * the two events supply different path types.
     */
    public interface Callback {

        void tsbWebDAVDownloadResourceCompletedEventCallback(DestructibleObject Sender, String Path, TSBInteger ErrorCode);
    }

    public TSBWebDAVDownloadResourceCompletedEvent() {
        super();
    }

    public final void invoke(DestructibleObject Sender, String Path, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode});
    }

    public TSBWebDAVDownloadResourceCompletedEvent(MethodRecord method) {
        super(method);
    }

    /**
     * The named method should take Sender, Path and ErrorCode in the order that invoke passes
     * them.
     */
    public TSBWebDAVDownloadResourceCompletedEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVDownloadResourceCompletedEvent(Callback sourceMethod) {
        // The Class list uses String.class for the path to match this Callback, not
        // TSBString.class as in the before-download event.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVDownloadResourceCompletedEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
