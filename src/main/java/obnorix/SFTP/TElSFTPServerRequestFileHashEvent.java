/*
 * Works like the handle-based FileHash wrapper but without the handle: the handler receives a
 * sender, a TElSftpCheckFileExtension, a TElSftpCheckFileReply and error-code and
 * error-description holders. Invoke forwards these five, in order, to invokeObjectFunc on
 * whichever method record a constructor installed.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestFileHashEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestFileHashEventCallback(DestructibleObject Sender, TElSftpCheckFileExtension Extension, TElSftpCheckFileReply Data, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestFileHashEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, TElSftpCheckFileExtension Extension, TElSftpCheckFileReply Data, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Extension, Data, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestFileHashEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * The name string must match the Callback method name exactly, because it is the name together
     * with the Class array that identifies the method to bind.
     */
    public TElSFTPServerRequestFileHashEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestFileHashEventCallback",
            new Class[]{DestructibleObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerRequestFileHashEvent()
    {
    }
}
