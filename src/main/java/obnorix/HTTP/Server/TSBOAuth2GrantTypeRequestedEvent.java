/*
 * Typed event handle that asks a bound method whether an OAuth2 grant type may be used. invoke
 * passes the grant ID and the grant-type string as plain strings, plus a TSBBoolean allow object.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBOAuth2GrantTypeRequestedEvent extends VirtualClassMethodInvoker {

    public TSBOAuth2GrantTypeRequestedEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, String aAuthorizationGrantId, String aOAuthGrantType, TSBBoolean aAllow) {
        // The grant type is passed as text, not as a TSBOAuth2GrantType value. aAllow is the
        // caller's object, so a handler's change to it is seen by the caller.
        invokeObjectFunc(new Object[]{sender, aAuthorizationGrantId, aOAuthGrantType, aAllow});
    }

    public TSBOAuth2GrantTypeRequestedEvent(Object obj, String name, java.lang.Class[] types) {
        super(obj, name, types);
    }

    public TSBOAuth2GrantTypeRequestedEvent(Callback cb) {
        // Binds to cb's tsboAuth2GrantTypeRequestedEventCallback by name and by four parameter
        // types, the two strings in the same order as in Callback.
        new VirtualClassMethodInvoker(cb, "tsboAuth2GrantTypeRequestedEventCallback", new java.lang.Class[]{DestructibleObject.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBOAuth2GrantTypeRequestedEvent() {
        super();
    }

    public interface Callback {

        void tsboAuth2GrantTypeRequestedEventCallback(DestructibleObject sender, String aAuthorizationGrantId, String aOAuthGrantType, TSBBoolean aAllow);
    }
}
