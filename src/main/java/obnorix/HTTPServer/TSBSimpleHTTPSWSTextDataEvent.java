/*
 * Typed MethodPointer for a WebSocket text-data handler, bound through the inherited constructors
 * or from a Callback listener. invoke forwards a connection ID, the text and a final flag after
 * the sender.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSimpleHTTPSWSTextDataEvent extends MethodPointer
{
    public TSBSimpleHTTPSWSTextDataEvent()
    {
    }
    
    public TSBSimpleHTTPSWSTextDataEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBSimpleHTTPSWSTextDataEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBSimpleHTTPSWSTextDataEvent(Callback listener)
    {
        // Resolves the listener's callback by name and the four Callback parameter types, using
        // primitive classes for the ID and flag, then copies that method into this object's method
        // field.
        new MethodPointer(listener, "tsbSimpleHTTPSWSTextDataEventCallback", new Class[]{EventSender.class, long.class, String.class, boolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, long connectionID, String Text, boolean final_)
    {
        // connectionID and final_ are autoboxed when packed, in Callback's order.
        invokeObjectFunc(new Object[]{sender, connectionID, Text, final_});
    }
    
    public static interface Callback
    {
        public void tsbSimpleHTTPSWSTextDataEventCallback(EventSender sender, long connectionID, String Text, boolean final_);
    }
    
}
