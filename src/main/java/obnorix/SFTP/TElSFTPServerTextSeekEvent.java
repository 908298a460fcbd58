/*
 * Forwards to a bound handler a sender, a handle object, a long LineNumber and error-code and
 * error-description holders. A constructor picks the target from a MethodRecord, an
 * object-and-name pair or a Callback, and invoke packs the arguments for invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerTextSeekEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerTextSeekEventCallback(DestructibleObject Sender, DestructibleObject Handle, long LineNumber, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerTextSeekEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, DestructibleObject Handle, long LineNumber, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        // LineNumber is autoboxed to Long in the array, so a bound method must accept it where its
        // parameter list declares long.class.
        invokeObjectFunc(new Object[]{Sender, Handle, LineNumber, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerTextSeekEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerTextSeekEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerTextSeekEventCallback",
            new Class[]{DestructibleObject.class, DestructibleObject.class, long.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerTextSeekEvent()
    {
    }
}
