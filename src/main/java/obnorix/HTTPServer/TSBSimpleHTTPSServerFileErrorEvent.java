/*
 * Typed MethodPointer for a file-error handler, bound through the inherited constructors or from a
 * Callback listener. invoke forwards a connection ID, the failing path and an int result code
 * after the sender.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSimpleHTTPSServerFileErrorEvent extends MethodPointer
{
    public TSBSimpleHTTPSServerFileErrorEvent()
    {
    }
    
    public TSBSimpleHTTPSServerFileErrorEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBSimpleHTTPSServerFileErrorEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBSimpleHTTPSServerFileErrorEvent(Callback listener)
    {
        // long.class and int.class match the primitive Callback parameters in the lookup by name
        // and types; the resolved method is then copied into this object's method field.
        new MethodPointer(listener, "tsbSimpleHTTPSServerFileErrorEventCallback", new Class[]{EventSender.class, long.class, String.class, int.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, long connectionID, String errPath, int resultCode)
    {
        // connectionID and resultCode are autoboxed to Long and Integer when packed.
        invokeObjectFunc(new Object[]{sender, connectionID, errPath, resultCode});
    }
    
    public static interface Callback
    {
        public void tsbSimpleHTTPSServerFileErrorEventCallback(EventSender sender, long connectionID, String errPath, int resultCode);
    }
    
}
