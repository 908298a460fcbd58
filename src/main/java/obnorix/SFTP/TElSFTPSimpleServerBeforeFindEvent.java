/*
 * Adapts a handler that takes a sender, a String path, a TSBObject UserData holder and a
 * TSBInteger ErrorCode holder, with no error-description argument. Construction binds the target
 * method, and invoke hands the four arguments in order to invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public final class TElSFTPSimpleServerBeforeFindEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPSimpleServerBeforeFindEventCallback(DestructibleObject Sender, String Path, TSBObject UserData, TSBInteger ErrorCode);
    }


    public TElSFTPSimpleServerBeforeFindEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, String Path, TSBObject UserData, TSBInteger ErrorCode)
    {
        // UserData and ErrorCode go into the array as the caller's own references, so the caller
        // and the handler work on the same objects.
        invokeObjectFunc(new Object[]{Sender, Path, UserData, ErrorCode});
    }


    public TElSFTPSimpleServerBeforeFindEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    public TElSFTPSimpleServerBeforeFindEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPSimpleServerBeforeFindEventCallback",
            new Class[]{DestructibleObject.class, String.class, TSBObject.class, TSBInteger.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPSimpleServerBeforeFindEvent()
    {
    }
}
