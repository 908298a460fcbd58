/*
 * Typed MethodPointer for a WebSocket binary-data handler, bound through the inherited
 * constructors or from a Callback listener. invoke forwards a connection ID, a byte array and a
 * final flag after the sender.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSimpleHTTPSWSBinaryDataEvent extends MethodPointer
{
    public TSBSimpleHTTPSWSBinaryDataEvent()
    {
    }
    
    public TSBSimpleHTTPSWSBinaryDataEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBSimpleHTTPSWSBinaryDataEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBSimpleHTTPSWSBinaryDataEvent(Callback listener) throws ClassNotFoundException
{
        // Class.forName("[B") yields byte[].class, which is why this constructor declares
        // ClassNotFoundException; the resolved method is copied into this object's method field.
        new MethodPointer(listener, "tsbSimpleHTTPSWSBinaryDataEventCallback", new Class[]{EventSender.class, long.class, Class.forName("[B"), boolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, long connectionID, byte[] Text, boolean final_)
    {
        // connectionID and final_ are autoboxed; the byte array is passed as the same array
        // reference.
        invokeObjectFunc(new Object[]{sender, connectionID, Text, final_});
    }
    
    public static interface Callback
    {
        public void tsbSimpleHTTPSWSBinaryDataEventCallback(EventSender sender, long connectionID, byte[] Text, boolean final_);
    }
    
}
