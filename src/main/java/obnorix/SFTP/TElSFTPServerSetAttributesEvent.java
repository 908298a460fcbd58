/*
 * Binds a handler that takes a sender, a String path, a TElSftpFileAttributes object and
 * error-code and error-description holders. Unlike the path-based RequestAttributes wrapper, it
 * has no FollowSymlinks flag. Invoke packs the five arguments into an Object array for
 * invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerSetAttributesEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerSetAttributesEventCallback(DestructibleObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerSetAttributesEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Path, Attributes, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerSetAttributesEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * The Class array must list these five types in Callback order, or the lookup by name and
     * types will not match the method.
     */
    public TElSFTPServerSetAttributesEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerSetAttributesEventCallback",
            new Class[]{DestructibleObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerSetAttributesEvent()
    {
    }
}
