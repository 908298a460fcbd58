/*
 * Binds a handler that receives a sender, a byte buffer, a length and a timeout, and forwards
 * invoke calls to it through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElSFTPServerSendEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerSendEventCallback(DestructibleObject Sender, byte[] Buffer, int BufferLength, int Timeout);
    }


    public TElSFTPServerSendEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, byte[] Buffer, int BufferLength, int Timeout)
    {
        // BufferLength and Timeout are autoboxed to Integer, the buffer array itself is passed
        // rather than a copy, and BufferLength is not compared with the buffer's size here.
        invokeObjectFunc(new Object[]{Sender, Buffer, BufferLength, Timeout});
    }


    public TElSFTPServerSendEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * Class.forName("[B") yields byte[].class under the JVM's array naming, which is why this
     * constructor declares ClassNotFoundException.
     */
    public TElSFTPServerSendEvent(final Callback callback) throws ClassNotFoundException
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerSendEventCallback",
            new Class[]{DestructibleObject.class, Class.forName("[B"), int.class, int.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerSendEvent()
    {
    }
}
