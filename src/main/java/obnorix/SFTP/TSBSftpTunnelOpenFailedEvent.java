/*
 * Adapts a handler given a sender, a TElCustomSSHTunnel and a TSBBoolean object named action to
 * the VirtualClassMethodInvoker base, bound by method record, by object, name and parameter types,
 * or by a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElCustomSSHTunnel;

public final class TSBSftpTunnelOpenFailedEvent extends VirtualClassMethodInvoker
{
    public TSBSftpTunnelOpenFailedEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    /**
     * action is passed as a TSBBoolean reference rather than a primitive, so the handler receives
     * the caller's own object.
     */
    public final void invoke(DestructibleObject sender, TElCustomSSHTunnel tunnel, TSBBoolean action)
    {
        invokeObjectFunc(new Object[]{sender, tunnel, action});
    }

    public TSBSftpTunnelOpenFailedEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * Name and class list must match the Callback method.
     */
    public TSBSftpTunnelOpenFailedEvent(TSBSftpTunnelOpenFailedEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpTunnelOpenFailedEventCallback",
                new Class<?>[]{DestructibleObject.class, TElCustomSSHTunnel.class, TSBBoolean.class}).method
                .fpcDeepCopy(method);
    }

    public TSBSftpTunnelOpenFailedEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpTunnelOpenFailedEventCallback(DestructibleObject sender,
                                                      TElCustomSSHTunnel tunnel, TSBBoolean action);
    }
}
