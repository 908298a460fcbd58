/*
 * Adapts a handler receiving a sender and a TElSftpFileInfo to the VirtualClassMethodInvoker base,
 * bound by method record, by object, name and parameter types, or by a Callback; invoke passes
 * both arguments through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpNameEvent extends VirtualClassMethodInvoker
{
    public TSBSftpNameEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElSftpFileInfo fileinfo)
    {
        invokeObjectFunc(new Object[]{sender, fileinfo});
    }

    public TSBSftpNameEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * The name string and class list must match the Callback method.
     */
    public TSBSftpNameEvent(TSBSftpNameEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpNameEventCallback",
                new Class<?>[]{DestructibleObject.class, TElSftpFileInfo.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpNameEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpNameEventCallback(DestructibleObject sender, TElSftpFileInfo fileinfo);
    }
}
