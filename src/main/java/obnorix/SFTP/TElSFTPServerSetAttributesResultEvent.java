/*
 * Has the same five parameters as the SetAttributes wrapper, a sender, a String path, an
 * attributes object and two error holders, but binds to a separately named Callback method. Each
 * constructor only fixes the method record, and invoke forwards the arguments unchanged to
 * invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerSetAttributesResultEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerSetAttributesResultEventCallback(DestructibleObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerSetAttributesResultEvent(final MethodRecord method)
    {
        super(method);
    }


    /**
     * None of the arguments is a primitive, so the array holds exactly the references the caller
     * supplied, nulls included.
     */
    public final void invoke(DestructibleObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Path, Attributes, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerSetAttributesResultEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerSetAttributesResultEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerSetAttributesResultEventCallback",
            new Class[]{DestructibleObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerSetAttributesResultEvent()
    {
    }
}
