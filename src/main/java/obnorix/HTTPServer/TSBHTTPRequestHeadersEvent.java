/*
 * Typed MethodPointer for a request-headers handler, bound through the inherited constructors or
 * from a Callback listener. invoke forwards the sender, the request parameters and a TSBBoolean in
 * the order Callback declares.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPRequestHeadersEvent extends MethodPointer
{
    public TSBHTTPRequestHeadersEvent()
    {
    }
    
    public TSBHTTPRequestHeadersEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBHTTPRequestHeadersEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBHTTPRequestHeadersEvent(Callback listener)
    {
        // Resolves the listener's callback by name and the three Callback parameter types, then
        // copies that method into this object's method field.
        new MethodPointer(listener, "tsbhttpRequestHeadersEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams, TSBBoolean doNotReadBody)
    {
        // doNotReadBody is passed as the caller's own TSBBoolean object, so the handler sees that
        // very instance.
        invokeObjectFunc(new Object[]{sender, requestParams, doNotReadBody});
    }
    
    public static interface Callback
    {
        public void tsbhttpRequestHeadersEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams, TSBBoolean doNotReadBody);
    }
    
}
