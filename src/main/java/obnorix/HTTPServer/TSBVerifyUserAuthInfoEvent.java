/*
 * Typed MethodPointer for a handler that checks user credentials, bound through the inherited
 * constructors or from a Callback listener. invoke forwards the request parameters, the auth
 * mechanism, two TSBString objects and a TSBBoolean after the sender, in the order Callback
 * declares.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;

public final class TSBVerifyUserAuthInfoEvent extends MethodPointer
{
    public TSBVerifyUserAuthInfoEvent()
    {
    }
    
    public TSBVerifyUserAuthInfoEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBVerifyUserAuthInfoEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBVerifyUserAuthInfoEvent(Callback listener)
    {
        // Resolves the listener's callback by name and the six Callback parameter types, with the
        // two TSBString types in order, then copies that method into this object's method field.
        new MethodPointer(listener, "tsbVerifyUserAuthInfoEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams, TSBHTTPAuthMechanism authorizationMechanism, TSBString accountName, TSBString password, TSBBoolean valid)
    {
        // accountName, password and valid are passed as the caller's own objects, so the handler
        // gets the very instances the caller holds.
        invokeObjectFunc(new Object[]{sender, requestParams, authorizationMechanism, accountName, password, valid});
    }
    
    public static interface Callback
    {
        public void tsbVerifyUserAuthInfoEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams, TSBHTTPAuthMechanism authorizationMechanism, TSBString accountName, TSBString password, TSBBoolean valid);
    }
    
}
