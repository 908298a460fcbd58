/*
 * Typed MethodPointer for a handler called with a TElWebSocketServer before that server is used.
 * It is bound through the inherited constructors or from a Callback listener, and invoke forwards
 * the sender and the server.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBHTTPBeforeWebSocketServerUsedEvent extends MethodPointer
{
    public TSBHTTPBeforeWebSocketServerUsedEvent()
    {
    }
    
    public TSBHTTPBeforeWebSocketServerUsedEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBHTTPBeforeWebSocketServerUsedEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBHTTPBeforeWebSocketServerUsedEvent(Callback listener)
    {
        // Resolves the listener's callback by name and the two Callback parameter types, then
        // copies that method into this object's method field.
        new MethodPointer(listener, "tsbhttpBeforeWebSocketServerUsedEventCallback", new Class[]{EventSender.class, TElWebSocketServer.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, TElWebSocketServer webSocketServer)
    {
        // Arguments go in the order Callback declares, so the target receives the same server
        // instance.
        invokeObjectFunc(new Object[]{sender, webSocketServer});
    }
    
    public static interface Callback
    {
        public void tsbhttpBeforeWebSocketServerUsedEventCallback(EventSender sender, TElWebSocketServer webSocketServer);
    }
    
}
