/*
 * Adapts a handler that gets a sender, a byte buffer, a long offset and an int size and returns an
 * int to the VirtualClassMethodInvoker base.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpReadRequestEvent extends VirtualClassMethodInvoker
{
    public TSBSftpReadRequestEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    /**
     * offset and size are boxed to Long and Integer for the array; the result is cast to Integer
     * and unboxed, so a null result throws NullPointerException.
     */
    public final int invoke(DestructibleObject sender, byte[] buffer, long offset, int size)
    {
        return (Integer) invokeObjectFunc(new Object[]{sender, buffer, offset, size});
    }

    public TSBSftpReadRequestEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * byte[] is named as "[B", whose checked exception this constructor declares.
     */
    @SuppressWarnings("ConstantConditions")
    public TSBSftpReadRequestEvent(TSBSftpReadRequestEvent.Callback _callback) throws ClassNotFoundException
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpReadRequestEventCallback",
                new Class<?>[]{DestructibleObject.class, Class.forName("[B"), long.class, int.class}).method
                .fpcDeepCopy(method);
    }

    public TSBSftpReadRequestEvent()
    {
    }

    public interface Callback
    {
        int tsbSftpReadRequestEventCallback(DestructibleObject sender, byte[] buffer, long offset,
                                                int size);
    }

}
