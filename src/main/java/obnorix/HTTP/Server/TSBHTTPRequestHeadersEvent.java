/*
 * Typed event handle for request headers. invoke passes the sender, the request parameters and a
 * TSBBoolean allow object to a bound method.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPRequestHeadersEvent extends VirtualClassMethodInvoker {

    public TSBHTTPRequestHeadersEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElHTTPServerRequestParams aParams, TSBBoolean aAllow) {
        // aAllow travels as the caller's own object, so a handler that changes it affects what the
        // caller reads from it afterwards.
        invokeObjectFunc(new Object[]{sender, aParams, aAllow});
    }

    public TSBHTTPRequestHeadersEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBHTTPRequestHeadersEvent(Callback cb) {
        // Binds to cb's tsbhttpRequestHeadersEventCallback. The name and the three class objects
        // must match the Callback method for the lookup to find it.
        new VirtualClassMethodInvoker(cb, "tsbhttpRequestHeadersEventCallback", new java.lang.Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBHTTPRequestHeadersEvent() {
        super();
    }

    public interface Callback {

        void tsbhttpRequestHeadersEventCallback(DestructibleObject sender, TElHTTPServerRequestParams aParams, TSBBoolean aAllow);
    }
}
