/*
 * Typed event handle through which the server asks a handler for a user's digest-authentication
 * details. invoke forwards the sender, the request parameters, the user name and the hash-value
 * flag, together with a TSBString and a TSBBoolean object, to the bound method.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBGetUserDigestAuthInfoEvent extends VirtualClassMethodInvoker {

    public TSBGetUserDigestAuthInfoEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, TElHTTPServerRequestParams aParams, String aUsername, boolean aUseHashValue, TSBString aPassword, TSBBoolean aCustomPasswordEncoding) {
        // aUseHashValue is boxed into the argument array. aPassword and aCustomPasswordEncoding
        // are the caller's own objects, so changes the handler makes to them are visible to the
        // caller afterwards.
        invokeObjectFunc(new Object[]{sender, aParams, aUsername, aUseHashValue, aPassword, aCustomPasswordEncoding});
    }

    public TSBGetUserDigestAuthInfoEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBGetUserDigestAuthInfoEvent(Callback cb) {
        // Binds this event to cb's tsbGetUserDigestAuthInfoEventCallback. The method is named
        // together with its exact parameter types, with boolean.class for the primitive flag,
        // matching the Callback signature.
        new VirtualClassMethodInvoker(cb, "tsbGetUserDigestAuthInfoEventCallback", new java.lang.Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, String.class, boolean.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBGetUserDigestAuthInfoEvent() {
        super();
    }

    public interface Callback {

        void tsbGetUserDigestAuthInfoEventCallback(DestructibleObject sender, TElHTTPServerRequestParams aParams, String aUsername, boolean aUseHashValue, TSBString aPassword, TSBBoolean aCustomPasswordEncoding);
    }
}
