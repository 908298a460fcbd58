/*
 * Adapts a handler given a sender and an int error code to the VirtualClassMethodInvoker base;
 * invoke passes them through invokeObjectFunc, boxing the code to Integer.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpTransferCompletedEvent extends VirtualClassMethodInvoker
{
    public TSBSftpTransferCompletedEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, int errorcode)
    {
        invokeObjectFunc(new Object[]{sender, errorcode});
    }

    public TSBSftpTransferCompletedEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * The Callback lookup uses int.class for the code, matching its primitive parameter; changing
     * the interface means changing this list and name too.
     */
    public TSBSftpTransferCompletedEvent(TSBSftpTransferCompletedEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpTransferCompletedEventCallback",
                new Class<?>[]{DestructibleObject.class, int.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpTransferCompletedEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpTransferCompletedEventCallback(DestructibleObject sender, int errorcode);
    }
}
