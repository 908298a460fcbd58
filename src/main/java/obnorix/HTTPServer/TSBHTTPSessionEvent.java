/*
 * Typed MethodPointer for a session handler, bound through the inherited constructors or from a
 * Callback listener. invoke passes the sender, the request parameters and the TElHTTPSession to
 * the bound method.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBHTTPSessionEvent extends MethodPointer
{
    public TSBHTTPSessionEvent()
    {
    }
    
    public TSBHTTPSessionEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBHTTPSessionEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBHTTPSessionEvent(Callback listener)
    {
        // Resolves the listener's callback by name and the three Callback parameter types, then
        // copies that method into this object's method field.
        new MethodPointer(listener, "tsbhttpSessionEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TElHTTPSession.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams, TElHTTPSession httpSession)
    {
        // The arguments are packed in the order Callback declares.
        invokeObjectFunc(new Object[]{sender, requestParams, httpSession});
    }
    
    public static interface Callback
    {
        public void tsbhttpSessionEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams, TElHTTPSession httpSession);
    }
    
}
