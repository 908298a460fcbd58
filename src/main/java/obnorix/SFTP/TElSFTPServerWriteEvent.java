/*
 * Wraps a handler that takes a sender, a handle object, a long Offset, a byte buffer with int
 * DataStart and Len, and error-code and error-description holders. Invoke places all eight
 * arguments in an Object array for invokeObjectFunc, in declaration order.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerWriteEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerWriteEventCallback(DestructibleObject Sender, DestructibleObject Handle, long Offset, byte[] Buffer, int DataStart, int Len, TSBInteger ErrorCode, TSBString ErrorDescription);
    }


    public TElSFTPServerWriteEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, DestructibleObject Handle, long Offset, byte[] Buffer, int DataStart, int Len, TSBInteger ErrorCode, TSBString ErrorDescription)
    {
        // DataStart and Len are boxed and passed alongside Buffer without any check against its
        // length; for example, DataStart 4 and Len 10 on an 8-byte buffer still reach the handler
        // unchanged.
        invokeObjectFunc(new Object[]{Sender, Handle, Offset, Buffer, DataStart, Len, ErrorCode, ErrorDescription});
    }


    public TElSFTPServerWriteEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * Resolving "[B" to byte[].class can throw ClassNotFoundException, so this constructor
     * declares it.
     */
    public TElSFTPServerWriteEvent(final Callback callback) throws ClassNotFoundException
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerWriteEventCallback",
            new Class[]{DestructibleObject.class, DestructibleObject.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerWriteEvent()
    {
    }
}
