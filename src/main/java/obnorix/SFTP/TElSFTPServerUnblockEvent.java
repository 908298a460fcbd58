/*
 * Binds a handler that receives a sender, a handle object, two long values named Offset and
 * Length, and error-code and error-description holders. Invoke passes all six, in declared order,
 * to invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerUnblockEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerUnblockEventCallback(DestructibleObject Sender, DestructibleObject Handle, long Offset, long Length, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerUnblockEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, DestructibleObject Handle, long Offset, long Length, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        // Offset and Length are autoboxed to Long with no range or sign check, so a call such as
        // Offset 100 and Length -1 reaches the handler exactly as given.
        invokeObjectFunc(new Object[]{Sender, Handle, Offset, Length, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerUnblockEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerUnblockEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerUnblockEventCallback",
            new Class[]{DestructibleObject.class, DestructibleObject.class, long.class, long.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerUnblockEvent()
    {
    }
}
