/*
 * Wraps a handler whose path argument is a TSBString holder rather than a String, passed with the
 * sender and error-code and error-description holders. Invoke puts the four objects in an Object
 * array for invokeObjectFunc, and each constructor only decides which method record that call will
 * use.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerReturnPathEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        /**
         * Path has the type TSBString, like ErrorDescription, so the handler gets an object
         * reference rather than an immutable String value.
         */
        public void tElSFTPServerReturnPathEventCallback(DestructibleObject Sender, TSBString Path, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerReturnPathEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, TSBString Path, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        invokeObjectFunc(new Object[]{Sender, Path, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerReturnPathEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPServerReturnPathEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerReturnPathEventCallback",
            new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerReturnPathEvent()
    {
    }
}
