/*
 * Adapts a handler given a sender and a TElCustomSSHTunnel to the VirtualClassMethodInvoker base;
 * it shares its tunnel parameter with the secondary channel error event but has no error code.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElCustomSSHTunnel;

public final class TSBSftpSecondaryChannelEvent extends VirtualClassMethodInvoker
{
    public TSBSftpSecondaryChannelEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElCustomSSHTunnel tunnel)
    {
        invokeObjectFunc(new Object[]{sender, tunnel});
    }

    public TSBSftpSecondaryChannelEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * A temporary invoker is built for the Callback method by name and parameter classes, and its
     * method record is handed to fpcDeepCopy along with this object's method field; the temporary
     * is then dropped.
     */
    public TSBSftpSecondaryChannelEvent(TSBSftpSecondaryChannelEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpSecondaryChannelEventCallback",
                new Class<?>[]{DestructibleObject.class, TElCustomSSHTunnel.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpSecondaryChannelEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpSecondaryChannelEventCallback(DestructibleObject sender,
                                                     TElCustomSSHTunnel tunnel);
    }
}
