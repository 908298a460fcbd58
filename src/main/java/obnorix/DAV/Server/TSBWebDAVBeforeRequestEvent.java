/*
 * Binds a handler fired before a request, passing the sender, the request parameters and holders
 * for an allowed flag, an error code and an error message. The constructors bind a target, and
 * invoke forwards all five arguments.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;

public final class TSBWebDAVBeforeRequestEvent extends VirtualClassMethodInvoker {

    /**
     * The five parameter types are repeated in the same order in the last constructor's Class
     * array, which must stay in step with them.
     */
    public interface Callback {

        void tsbWebDAVBeforeRequestEventCallback(DestructibleObject Sender, TElHTTPServerRequestParams Params, TSBBoolean Allowed, TSBInteger ErrorCode, TSBString ErrorMessage);
    }

    public TSBWebDAVBeforeRequestEvent() {
        super();
    }

    /**
     * The array holds Sender, Params, Allowed, ErrorCode and ErrorMessage, matching Callback
     * position for position.
     */
    public final void invoke(DestructibleObject Sender, TElHTTPServerRequestParams Params, TSBBoolean Allowed, TSBInteger ErrorCode, TSBString ErrorMessage) {
        invokeObjectFunc(new Object[]{Sender, Params, Allowed, ErrorCode, ErrorMessage});
    }

    public TSBWebDAVBeforeRequestEvent(MethodRecord method) {
        super(method);
    }

    /**
     * A target bound here receives invoke's five-element array, so its parameter list should
     * follow the Callback order.
     */
    public TSBWebDAVBeforeRequestEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVBeforeRequestEvent(Callback sourceMethod) {
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVBeforeRequestEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        TElHTTPServerRequestParams.class,
                        TSBBoolean.class,
                        TSBInteger.class,
                        TSBString.class
                }).method.fpcDeepCopy(method);
    }
}
