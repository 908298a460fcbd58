/*
 * Typed MethodPointer for a handler called with a TElWebSocketServer once its connection is
 * established. It is bound through the inherited constructors or from a Callback listener, and
 * invoke forwards the sender and the server.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBHTTPWebSocketConnectionEstablishedEvent extends MethodPointer
{
    public TSBHTTPWebSocketConnectionEstablishedEvent()
    {
    }
    
    public TSBHTTPWebSocketConnectionEstablishedEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBHTTPWebSocketConnectionEstablishedEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBHTTPWebSocketConnectionEstablishedEvent(Callback listener)
    {
        // Looks up the listener's callback by name and the two Callback parameter types, then
        // copies the resolved method into this object's method field.
        new MethodPointer(listener, "tsbhttpWebSocketConnectionEstablishedEventCallback", new Class[]{EventSender.class, TElWebSocketServer.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElWebSocketServer webSocketServer)
    {
        // The handler receives the same server instance passed here, after the sender.
        invokeObjectFunc(new Object[]{sender, webSocketServer});
    }
    
    public static interface Callback
    {
        public void tsbhttpWebSocketConnectionEstablishedEventCallback(EventSender sender, TElWebSocketServer webSocketServer);
    }
    
}
