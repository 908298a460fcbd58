/*
 * Typed MethodPointer for a digest-auth lookup handler, bound either through the inherited
 * constructors or from a Callback listener. invoke forwards six arguments to whatever method it
 * points at, in the order Callback declares.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBGetUserDigestAuthInfoEvent extends MethodPointer
{
    public TSBGetUserDigestAuthInfoEvent()
    {
    }
    
    public TSBGetUserDigestAuthInfoEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBGetUserDigestAuthInfoEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBGetUserDigestAuthInfoEvent(Callback listener)
    {
        // Resolves the listener's method by name and the exact Callback parameter types, then
        // copies that pointer's method into this object's method field; boolean.class matches the
        // primitive parameter.
        new MethodPointer(listener, "tsbGetUserDigestAuthInfoEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, String.class, boolean.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams, String userName, boolean reuseCredentials, TSBString userAuthPassword, TSBBoolean doDigestAuth)
    {
        // reuseCredentials is autoboxed to Boolean; the TSBString and TSBBoolean arguments go in
        // as the same objects the caller holds.
        invokeObjectFunc(new Object[]{sender, requestParams, userName, reuseCredentials, userAuthPassword, doDigestAuth});
    }
    
    public static interface Callback
    {
        public void tsbGetUserDigestAuthInfoEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams, String userName, boolean reuseCredentials, TSBString userAuthPassword, TSBBoolean doDigestAuth);
    }
    
}
