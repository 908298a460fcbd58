/*
 * Dispatch wrapper whose bound handler gets a sender, a handle object, a
 * TElSftpCheckFileExtension, a TElSftpCheckFileReply and two error holders. Binding happens once,
 * in a constructor, and invoke then passes all six values unchanged and in declared order to
 * invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestFileHashByHandleEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestFileHashByHandleEventCallback(DestructibleObject Sender, DestructibleObject Handle, TElSftpCheckFileExtension Extension, TElSftpCheckFileReply Data, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestFileHashByHandleEvent(final MethodRecord method)
    {
        super(method);
    }


    /**
     * Every argument is an object reference, so no boxing happens, and Extension and Data reach
     * the handler as the very instances the caller passed.
     */
    public final void invoke(DestructibleObject Sender, DestructibleObject Handle, TElSftpCheckFileExtension Extension, TElSftpCheckFileReply Data, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Handle, Extension, Data, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestFileHashByHandleEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * Swapping the two TElSftpCheck classes in this array would stop it from matching the Callback
     * signature.
     */
    public TElSFTPServerRequestFileHashByHandleEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestFileHashByHandleEventCallback",
            new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerRequestFileHashByHandleEvent()
    {
    }
}
