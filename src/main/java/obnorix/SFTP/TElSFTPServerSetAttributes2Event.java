/*
 * Wraps a handler that takes a sender, a handle object, a TElSftpFileAttributes object and
 * error-code and error-description holders. This is the same parameter list as the
 * RequestAttributes2 wrapper, but under its own Callback method name. Invoke sends the five
 * arguments, in declaration order, through invokeObjectFunc to the method a constructor bound.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerSetAttributes2Event extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerSetAttributes2EventCallback(DestructibleObject Sender, DestructibleObject Handle, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerSetAttributes2Event(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, DestructibleObject Handle, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Handle, Attributes, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerSetAttributes2Event(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * The Class array here is the same as in RequestAttributes2Event, so only the method name
     * string tells the two bindings apart.
     */
    public TElSFTPServerSetAttributes2Event(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerSetAttributes2EventCallback",
            new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerSetAttributes2Event()
    {
    }
}
