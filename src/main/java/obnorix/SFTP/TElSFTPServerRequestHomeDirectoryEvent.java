/*
 * Routes a request to a bound handler, passing a sender, the user as a plain String, a TSBString
 * holder for HomeDirectory and error-code and error-description holders. Invoke packs the five
 * arguments into an Object array for invokeObjectFunc, and the constructors differ only in how the
 * target method is given.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestHomeDirectoryEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerRequestHomeDirectoryEventCallback(DestructibleObject Sender, String User, TSBString HomeDirectory, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerRequestHomeDirectoryEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, String User, TSBString HomeDirectory, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, User, HomeDirectory, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerRequestHomeDirectoryEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerRequestHomeDirectoryEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerRequestHomeDirectoryEventCallback",
            new Class[]{DestructibleObject.class, String.class, TSBString.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerRequestHomeDirectoryEvent()
    {
    }
}
