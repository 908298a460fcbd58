/*
 * Adapts a handler given a sender and a TElSftpStatVFSReply to the VirtualClassMethodInvoker base;
 * invoke passes both through invokeObjectFunc in that order.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpStatvfsEvent extends VirtualClassMethodInvoker
{
    public TSBSftpStatvfsEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElSftpStatVFSReply fileinfo)
    {
        invokeObjectFunc(new Object[]{sender, fileinfo});
    }

    public TSBSftpStatvfsEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * The string and the two classes must match the Callback method, whose reply parameter is
     * TElSftpStatVFSReply.
     */
    public TSBSftpStatvfsEvent(TSBSftpStatvfsEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpStatvfsEventCallback",
                new Class<?>[]{DestructibleObject.class, TElSftpStatVFSReply.class}).method.fpcDeepCopy(method);
    }

    /**
     * Only the superclass's no-argument constructor runs; no target is set here.
     */
    public TSBSftpStatvfsEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpStatvfsEventCallback(DestructibleObject sender, TElSftpStatVFSReply fileinfo);
    }
}
