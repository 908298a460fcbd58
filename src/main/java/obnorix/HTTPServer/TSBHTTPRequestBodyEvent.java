/*
 * Typed MethodPointer for a request-body handler, bound through the inherited constructors or from
 * a Callback listener. invoke passes the sender and the request parameters to the bound method.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBHTTPRequestBodyEvent extends MethodPointer
{
    public TSBHTTPRequestBodyEvent()
    {
    }
    
    public TSBHTTPRequestBodyEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBHTTPRequestBodyEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBHTTPRequestBodyEvent(Callback listener)
    {
        // Looks up the listener's callback by name and the two Callback parameter types, then
        // copies the resolved method into this object's method field.
        new MethodPointer(listener, "tsbhttpRequestBodyEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams)
    {
        // The argument order must match Callback: sender first, then requestParams.
        invokeObjectFunc(new Object[]{sender, requestParams});
    }
    
    public static interface Callback
    {
        public void tsbhttpRequestBodyEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams);
    }
    
}
