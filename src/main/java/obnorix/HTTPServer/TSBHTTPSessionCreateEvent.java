/*
 * Typed MethodPointer for a session-creation handler, bound through the inherited constructors or
 * from a Callback listener. invoke forwards the sender, the request parameters, the TElHTTPSession
 * and a session name, in the order Callback declares.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBHTTPSessionCreateEvent extends MethodPointer
{
    public TSBHTTPSessionCreateEvent()
    {
    }
    
    public TSBHTTPSessionCreateEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBHTTPSessionCreateEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBHTTPSessionCreateEvent(Callback listener)
    {
        // Looks up the listener's callback by name and the four Callback parameter types, then
        // copies the resolved method into this object's method field.
        new MethodPointer(listener, "tsbhttpSessionCreateEventCallback", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TElHTTPSession.class, String.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElHTTPServerRequestParams requestParams, TElHTTPSession httpSession, String sessionName)
    {
        // The four arguments are packed in declared order; a different order would not line up
        // with the Callback signature.
        invokeObjectFunc(new Object[]{sender, requestParams, httpSession, sessionName});
    }
    
    public static interface Callback
    {
        public void tsbhttpSessionCreateEventCallback(EventSender sender, TElHTTPServerRequestParams requestParams, TElHTTPSession httpSession, String sessionName);
    }
    
}
