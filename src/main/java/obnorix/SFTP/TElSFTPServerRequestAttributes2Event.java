/*
 * Adapts a handler that takes a sender, a handle object, a TElSftpFileAttributes object and
 * error-code and error-description holders to the VirtualClassMethodInvoker dispatch mechanism. A
 * constructor binds the target from a MethodRecord, from an object with a method name and
 * parameter types, or from a Callback; invoke then packs the five arguments into an array for
 * invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAttributes2Event extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestAttributes2EventCallback(DestructibleObject Sender, DestructibleObject Handle, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestAttributes2Event(final MethodRecord method)
    {
        super(method);
    }


    /**
     * Arguments go into the array in the same order as the Callback declares them, since the bound
     * method receives them by position.
     */
    public final void invoke(DestructibleObject Sender, DestructibleObject Handle, TElSftpFileAttributes Attributes, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Handle, Attributes, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestAttributes2Event(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerRequestAttributes2Event(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestAttributes2EventCallback",
            new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerRequestAttributes2Event()
    {
    }
}
