/*
 * Binds a handler that receives a sender, a String path, a TElSftpSpaceAvailableReply object and
 * error-code and error-description holders, and forwards invoke calls to it. Invoke does no
 * checking of its own, so null or any other value goes straight into the Object array handed to
 * invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAvailableSpaceEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestAvailableSpaceEventCallback(DestructibleObject Sender, String Path, TElSftpSpaceAvailableReply Data, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestAvailableSpaceEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, String Path, TElSftpSpaceAvailableReply Data, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Path, Data, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestAvailableSpaceEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * The temporary invoker only resolves the Callback method; once its record is deep-copied into
     * this object's inherited method field, nothing keeps a reference to it.
     */
    public TElSFTPServerRequestAvailableSpaceEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestAvailableSpaceEventCallback",
            new Class[]{DestructibleObject.class, String.class, TElSftpSpaceAvailableReply.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerRequestAvailableSpaceEvent()
    {
    }
}
