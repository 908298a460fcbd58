/*
 * Typed MethodPointer for a request handler, bound through the inherited constructors or from a
 * Callback listener. invoke forwards a connection ID, the request and response parameter objects
 * and a TSBBoolean after the sender.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleHTTPSServerRequestEvent extends MethodPointer
{
    public TSBSimpleHTTPSServerRequestEvent()
    {
    }
    
    public TSBSimpleHTTPSServerRequestEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBSimpleHTTPSServerRequestEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBSimpleHTTPSServerRequestEvent(Callback listener)
    {
        // Resolves the listener's callback by name and the five Callback parameter types, with
        // long.class for the primitive ID, then copies that method into this object's method
        // field.
        new MethodPointer(listener, "tsbSimpleHTTPSServerRequestEventCallback", new Class[]{EventSender.class, long.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, long connectionID, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams, TSBBoolean Handled)
    {
        // connectionID is autoboxed to Long; the request, response and Handled objects are passed
        // as the very instances the caller holds.
        invokeObjectFunc(new Object[]{sender, connectionID, RequestParams, ResponseParams, Handled});
    }
    
    public static interface Callback
    {
        public void tsbSimpleHTTPSServerRequestEventCallback(EventSender sender, long connectionID, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams, TSBBoolean Handled);
    }
    
}
