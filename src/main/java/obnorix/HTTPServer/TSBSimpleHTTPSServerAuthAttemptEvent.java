/*
 * Typed MethodPointer for an authentication-attempt handler, bound through the inherited
 * constructors or from a Callback listener. invoke forwards a connection ID, remote address, user
 * name and a TSBBoolean after the sender.
 */
package obnorix.HTTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleHTTPSServerAuthAttemptEvent extends MethodPointer
{
    public TSBSimpleHTTPSServerAuthAttemptEvent()
    {
    }
    
    public TSBSimpleHTTPSServerAuthAttemptEvent(Object p, String methodName, Class[]  paramTypes)
    {
        super(p, methodName, paramTypes);
    }
    
    public TSBSimpleHTTPSServerAuthAttemptEvent(ClassTypeDescriptor classType)
    {
        super(classType);
    }
    
    public TSBSimpleHTTPSServerAuthAttemptEvent(Callback listener)
    {
        // long.class must match the primitive connectionID in Callback for the lookup by name and
        // types; the resolved method is then copied into this object's method field.
        new MethodPointer(listener, "tsbSimpleHTTPSServerAuthAttemptEventCallback", new Class[]{EventSender.class, long.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }
    
    public final void invoke(EventSender sender, long connectionID, String remoteAddress, String username, TSBBoolean allowed)
    {
        // connectionID is autoboxed to Long in the argument array; allowed is the caller's own
        // TSBBoolean object.
        invokeObjectFunc(new Object[]{sender, connectionID, remoteAddress, username, allowed});
    }
    
    public static interface Callback
    {
        public void tsbSimpleHTTPSServerAuthAttemptEventCallback(EventSender sender, long connectionID, String remoteAddress, String username, TSBBoolean allowed);
    }
    
}
