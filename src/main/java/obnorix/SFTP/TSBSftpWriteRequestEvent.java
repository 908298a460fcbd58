/*
 * Adapts a handler that takes a sender, handle and buffer byte arrays, int size, long offset, int
 * bufoffset and a boolean acceptedChunk, and returns an int, to the VirtualClassMethodInvoker
 * base.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpWriteRequestEvent extends VirtualClassMethodInvoker
{
    public TSBSftpWriteRequestEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final int invoke(DestructibleObject sender, byte[] handle, byte[] buffer, int size, long offset,
                                int bufoffset, boolean acceptedChunk)
    {
        // The array order is size, offset, bufoffset, which must match the Callback; size and
        // bufoffset box to Integer, offset to Long, the flag to Boolean, and the result is unboxed
        // from Integer.
        return (Integer) invokeObjectFunc(new Object[]{sender, handle, buffer, size, offset, bufoffset, acceptedChunk});
    }

    public TSBSftpWriteRequestEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    @SuppressWarnings("ConstantConditions")
    public TSBSftpWriteRequestEvent(TSBSftpWriteRequestEvent.Callback _callback) throws ClassNotFoundException
    {
        // "[B" appears twice, once for each byte[] parameter.
        new VirtualClassMethodInvoker(_callback, "tsbSftpWriteRequestEventCallback",
                new Class<?>[]{DestructibleObject.class, Class.forName("[B"), Class.forName("[B"), int.class,
                long.class, int.class, boolean.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpWriteRequestEvent()
    {
    }

    public interface Callback
    {
        int tsbSftpWriteRequestEventCallback(DestructibleObject sender, byte[] handle,
                                                 byte[] buffer, int size, long offset, int bufoffset,
                                                 boolean acceptedChunk);
    }
}
