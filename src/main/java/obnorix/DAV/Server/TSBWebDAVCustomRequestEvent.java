/*
 * Wraps a handler for a custom request, given a sender, a URL, an operation string and an
 * error-code holder, and relays the four arguments through invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVCustomRequestEvent extends VirtualClassMethodInvoker {

    /**
     * The parameters are the same as the before-custom-request handler's and only the method names
     * differ, so both interfaces can share one implementing class.
     */
    public interface Callback {

        void tsbWebDAVCustomRequestEventCallback(DestructibleObject Sender, String URL, String Op, TSBInteger ErrorCode);
    }

    public TSBWebDAVCustomRequestEvent() {
        super();
    }

    /**
     * URL and Op are both Strings, so swapping them in this array still compiles; keep URL first.
     */
    public final void invoke(DestructibleObject Sender, String URL, String Op, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, URL, Op, ErrorCode});
    }

    public TSBWebDAVCustomRequestEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVCustomRequestEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVCustomRequestEvent(Callback sourceMethod) {
        // The two String.class entries stand for URL and Op, in that order.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVCustomRequestEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
