/*
 * Dispatches a StatVFS request for a String path to a bound handler, together with a
 * TElSftpStatVFSReply object and error-code and error-description holders. The MethodRecord,
 * object-and-name or Callback constructor fixes the target, and invoke then delivers the five
 * arguments by position through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestStatVFSEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestStatVFSEventCallback(DestructibleObject Sender, String Path, TElSftpStatVFSReply Data, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestStatVFSEvent(final MethodRecord method)
    {
        super(method);
    }


    /**
     * Being void, invoke returns no value; the handler shares only the objects passed here with
     * the caller.
     */
    public final void invoke(DestructibleObject Sender, String Path, TElSftpStatVFSReply Data, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Path, Data, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestStatVFSEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerRequestStatVFSEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestStatVFSEventCallback",
            new Class[]{DestructibleObject.class, String.class, TElSftpStatVFSReply.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerRequestStatVFSEvent()
    {
    }
}
