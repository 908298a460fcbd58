/*
 * Typed event handle raised after an authorization check. invoke hands the sender, the request
 * parameters and a TSBBoolean result object to the bound method.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPAfterAuthorizationEvent extends VirtualClassMethodInvoker {

    public TSBHTTPAfterAuthorizationEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElHTTPServerRequestParams aParams, TSBBoolean aAuthSucceeded) {
        // aAuthSucceeded is passed as the caller's object, not as a copied boolean, so the handler
        // sees and can change that same object.
        invokeObjectFunc(new Object[]{sender, aParams, aAuthSucceeded});
    }

    public TSBHTTPAfterAuthorizationEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBHTTPAfterAuthorizationEvent(Callback cb) {
        // Binds to cb's tsbhttpAfterAuthorizationEventCallback. The method is identified by name
        // and by the three parameter types declared in Callback.
        new VirtualClassMethodInvoker(cb, "tsbhttpAfterAuthorizationEventCallback", new java.lang.Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBHTTPAfterAuthorizationEvent() {
        super();
    }

    public interface Callback {

        void tsbhttpAfterAuthorizationEventCallback(DestructibleObject sender, TElHTTPServerRequestParams aParams, TSBBoolean aAuthSucceeded);
    }
}
