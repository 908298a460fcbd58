/*
 * Typed event handle for authentication attempts. invoke passes an index, the user name, the
 * password, the HTTP method, the URL, a message and a TSBBoolean allow object to a bound method.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleHTTPSServerAuthAttemptEvent extends VirtualClassMethodInvoker {

    public TSBSimpleHTTPSServerAuthAttemptEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, long aIdx, String aUsername, String aPassword, String aHTTP_Method, String aURL, String aMessage, TSBBoolean aAllow) {
        // aIdx is boxed to a Long in the argument array, while aAllow stays the caller's own
        // object and carries any change the handler makes back to the caller.
        invokeObjectFunc(new Object[]{sender, aIdx, aUsername, aPassword, aHTTP_Method, aURL, aMessage, aAllow});
    }

    public TSBSimpleHTTPSServerAuthAttemptEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBSimpleHTTPSServerAuthAttemptEvent(Callback cb) {
        // Binds to cb's tsbSimpleHTTPSServerAuthAttemptEventCallback. long.class stands for the
        // primitive index, and the five String.class entries follow the Callback parameter order.
        new VirtualClassMethodInvoker(cb, "tsbSimpleHTTPSServerAuthAttemptEventCallback", new java.lang.Class[]{DestructibleObject.class, long.class, String.class, String.class, String.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBSimpleHTTPSServerAuthAttemptEvent() {
        super();
    }

    public interface Callback {

        void tsbSimpleHTTPSServerAuthAttemptEventCallback(DestructibleObject sender, long aIdx, String aUsername, String aPassword, String aHTTP_Method, String aURL, String aMessage, TSBBoolean aAllow);
    }
}
