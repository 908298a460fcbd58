/*
 * Typed MethodPointer for a handler run after authorization, bound through the inherited
 * constructors or from a Callback listener. invoke passes the sender, the request parameters and a
 * TSBBoolean in the order Callback declares.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPAfterAuthorizationEvent extends MethodPointer
{
    public TSBHTTPAfterAuthorizationEvent()
    {
    }
    
    public TSBHTTPAfterAuthorizationEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBHTTPAfterAuthorizationEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBHTTPAfterAuthorizationEvent(Callback listener)
    {
        // Looks up the listener's callback by name and the three Callback parameter types, then
        // copies the resolved method into this object's method field.
        new MethodPointer(listener, "tsbhttpAfterAuthorizationEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams, TSBBoolean continueProcessing)
    {
        // continueProcessing is passed as the caller's own TSBBoolean object, not a copied
        // primitive.
        invokeObjectFunc(new Object[]{sender, requestParams, continueProcessing});
    }
    
    public static interface Callback
    {
        public void tsbhttpAfterAuthorizationEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams, TSBBoolean continueProcessing);
    }
    
}
