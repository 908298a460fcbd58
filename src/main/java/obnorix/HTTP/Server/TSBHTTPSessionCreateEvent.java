/*
 * Typed event handle raised with a session being created. invoke passes the sender, the request
 * parameters, the TElHTTPSession and a URI string to the bound method.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBHTTPSessionCreateEvent extends VirtualClassMethodInvoker {

    public TSBHTTPSessionCreateEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElHTTPServerRequestParams aParams, TElHTTPSession aSession, String aURI) {
        // Passes the session object itself, so a handler can set fields on it through its setters.
        invokeObjectFunc(new Object[]{sender, aParams, aSession, aURI});
    }

    public TSBHTTPSessionCreateEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBHTTPSessionCreateEvent(Callback cb) {
        // Binds to cb's tsbhttpSessionCreateEventCallback, located by name and by the four
        // parameter types listed here in Callback order.
        new VirtualClassMethodInvoker(cb, "tsbhttpSessionCreateEventCallback", new java.lang.Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TElHTTPSession.class, String.class}).method.fpcDeepCopy(method);
    }

    public TSBHTTPSessionCreateEvent() {
        super();
    }

    public interface Callback {

        void tsbhttpSessionCreateEventCallback(DestructibleObject sender, TElHTTPServerRequestParams aParams, TElHTTPSession aSession, String aURI);
    }
}
