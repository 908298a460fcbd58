/*
 * Adapts a handler receiving a sender and a byte-array handle to the VirtualClassMethodInvoker
 * base; invoke passes both through invokeObjectFunc in that order.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpFileOpenEvent extends VirtualClassMethodInvoker
{
    public TSBSftpFileOpenEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, byte[] handle)
    {
        invokeObjectFunc(new Object[]{sender, handle});
    }

    public TSBSftpFileOpenEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * Class.forName("[B") yields byte[].class, and its checked ClassNotFoundException is why this
     * constructor declares throws; the name string and class list must match the Callback method
     * exactly.
     */
    @SuppressWarnings("ConstantConditions")
    public TSBSftpFileOpenEvent(TSBSftpFileOpenEvent.Callback _callback) throws ClassNotFoundException
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpFileOpenEventCallback",
                new Class<?>[]{DestructibleObject.class, Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public TSBSftpFileOpenEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpFileOpenEventCallback(DestructibleObject sender, byte[] handle);
    }
}
