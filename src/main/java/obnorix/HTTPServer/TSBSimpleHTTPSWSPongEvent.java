/*
 * Typed MethodPointer for a WebSocket pong handler, bound through the inherited constructors or
 * from a Callback listener. invoke forwards only the sender and a connection ID.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSimpleHTTPSWSPongEvent extends MethodPointer
{
    public TSBSimpleHTTPSWSPongEvent()
    {
    }
    
    public TSBSimpleHTTPSWSPongEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBSimpleHTTPSWSPongEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBSimpleHTTPSWSPongEvent(Callback listener)
    {
        // long.class matches the primitive connectionID in the lookup by name and types; the
        // resolved method is copied into this object's method field.
        new MethodPointer(listener, "tsbSimpleHTTPSWSPongEventCallback", new Class[]{EventSender.class, long.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, long connectionID)
    {
        // connectionID is autoboxed to Long in the argument array.
        invokeObjectFunc(new Object[]{sender, connectionID});
    }
    
    public static interface Callback
    {
        public void tsbSimpleHTTPSWSPongEventCallback(EventSender sender, long connectionID);
    }
    
}
