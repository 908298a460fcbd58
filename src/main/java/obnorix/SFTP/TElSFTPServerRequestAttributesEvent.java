/*
 * Wraps a handler that names its target by a String path and a boolean FollowSymlinks flag, with
 * an attributes object and error-code and error-description holders alongside. One of three
 * constructors binds the handler, and invoke forwards all six arguments through invokeObjectFunc
 * in declaration order.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAttributesEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestAttributesEventCallback(DestructibleObject Sender, String Path, boolean FollowSymlinks, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestAttributesEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, String Path, boolean FollowSymlinks, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        // FollowSymlinks is autoboxed to Boolean inside the Object array, while the other five
        // arguments are the same references the caller holds.
        invokeObjectFunc(new Object[]{Sender, Path, FollowSymlinks, Attributes, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestAttributesEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerRequestAttributesEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestAttributesEventCallback",
            new Class[]{DestructibleObject.class, String.class, boolean.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    /**
     * Binds nothing itself, so the inherited method field keeps whatever the superclass default
     * constructor gives it.
     */
    public TElSFTPServerRequestAttributesEvent()
    {
    }
}
