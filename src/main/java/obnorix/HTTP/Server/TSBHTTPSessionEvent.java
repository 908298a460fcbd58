/*
 * Typed event handle for session notifications. invoke forwards the sender, the request parameters
 * and a TElHTTPSession to a bound method.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBHTTPSessionEvent extends VirtualClassMethodInvoker {

    public TSBHTTPSessionEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElHTTPServerRequestParams aParams, TElHTTPSession aSession) {
        // The session is passed as a reference, so a handler works on the same TElHTTPSession the
        // caller holds.
        invokeObjectFunc(new Object[]{sender, aParams, aSession});
    }

    public TSBHTTPSessionEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBHTTPSessionEvent(Callback cb) {
        // Binds to cb's tsbhttpSessionEventCallback, resolved by name and the three parameter
        // types declared in Callback.
        new VirtualClassMethodInvoker(cb, "tsbhttpSessionEventCallback", new java.lang.Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TElHTTPSession.class}).method.fpcDeepCopy(method);
    }

    public TSBHTTPSessionEvent() {
        super();
    }

    public interface Callback {

        void tsbhttpSessionEventCallback(DestructibleObject sender, TElHTTPServerRequestParams aParams, TElHTTPSession aSession);
    }
}
