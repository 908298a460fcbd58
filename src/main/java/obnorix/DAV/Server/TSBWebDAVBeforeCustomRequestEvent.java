/*
 * Holds a handler for a custom request that receives a sender, a URL, an operation string and an
 * error-code holder. One of the constructors binds the target, and invoke passes the four
 * arguments on through the inherited invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVBeforeCustomRequestEvent extends VirtualClassMethodInvoker {

    /**
     * The last constructor repeats this method's name and parameter types as literals, so any
     * change here must be made there too.
     */
    public interface Callback {

        void tsbWebDAVBeforeCustomRequestEventCallback(DestructibleObject Sender, String URL, String Op, TSBInteger ErrorCode);
    }

    public TSBWebDAVBeforeCustomRequestEvent() {
        super();
    }

    public final void invoke(DestructibleObject Sender, String URL, String Op, TSBInteger ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, URL, Op, ErrorCode});
    }

    public TSBWebDAVBeforeCustomRequestEvent(MethodRecord method) {
        super(method);
    }

    public TSBWebDAVBeforeCustomRequestEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeCustomRequestEvent(Callback sourceMethod) {
        // The bare method on the right is this event's inherited field, so the record built for
        // the temporary invoker lands in the object being constructed.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeCustomRequestEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        String.class,
                        TSBInteger.class
                }).method.fpcDeepCopy(method);
    }
}
