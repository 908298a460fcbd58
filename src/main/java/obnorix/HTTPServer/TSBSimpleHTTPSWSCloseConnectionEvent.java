/*
 * Typed MethodPointer for a WebSocket close handler, bound through the inherited constructors or
 * from a Callback listener. invoke forwards a connection ID, a clean-close flag and an int code
 * after the sender.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSimpleHTTPSWSCloseConnectionEvent extends MethodPointer
{
    public TSBSimpleHTTPSWSCloseConnectionEvent()
    {
    }
    
    public TSBSimpleHTTPSWSCloseConnectionEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBSimpleHTTPSWSCloseConnectionEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBSimpleHTTPSWSCloseConnectionEvent(Callback listener)
    {
        // The primitive classes here match the Callback parameters in the lookup by name and
        // types; the resolved method is copied into this object's method field.
        new MethodPointer(listener, "tsbSimpleHTTPSWSCloseConnectionEventCallback", new Class[]{EventSender.class, long.class, boolean.class, int.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, long connectionID, boolean wasClean, int code)
    {
        // connectionID, wasClean and code are autoboxed to Long, Boolean and Integer when packed.
        invokeObjectFunc(new Object[]{sender, connectionID, wasClean, code});
    }
    
    public static interface Callback
    {
        public void tsbSimpleHTTPSWSCloseConnectionEventCallback(EventSender sender, long connectionID, boolean wasClean, int code);
    }
    
}
