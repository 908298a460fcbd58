/*
 * Has the same six-argument shape as the path-based RequestAttributes wrapper but binds to a
 * Callback method with its own name, so one handler class can implement both interfaces without a
 * clash. Each constructor only sets up the method record, and invoke hands the sender, path, flag,
 * attributes and the two error holders to invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAttributesResultEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestAttributesResultEventCallback(DestructibleObject Sender, String Path, boolean FollowSymlinks, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestAttributesResultEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, String Path, boolean FollowSymlinks, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Path, FollowSymlinks, Attributes, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestAttributesResultEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * The Class array mirrors the Callback parameter list exactly, using boolean.class for the
     * primitive flag rather than Boolean.class, because the method is looked up by this name and
     * these types.
     */
    public TElSFTPServerRequestAttributesResultEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestAttributesResultEventCallback",
            new Class[]{DestructibleObject.class, String.class, boolean.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerRequestAttributesResultEvent()
    {
    }
}
