/*
 * Adapts a handler taking a sender and a String handle and returning an int to the
 * VirtualClassMethodInvoker base.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpRemovalRequestEvent extends VirtualClassMethodInvoker
{
    public TSBSftpRemovalRequestEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    /**
     * Here the handle is a String, unlike the byte-array handles of the open and write events; the
     * returned object is cast to Integer and unboxed, so a null result throws
     * NullPointerException.
     */
    public final int invoke(DestructibleObject sender, String handle)
    {
        return (Integer) invokeObjectFunc(new Object[]{sender, handle});
    }

    public TSBSftpRemovalRequestEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    public TSBSftpRemovalRequestEvent(TSBSftpRemovalRequestEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpRemovalRequestEventCallback",
                new Class<?>[]{DestructibleObject.class, String.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpRemovalRequestEvent()
    {
    }

    public interface Callback
    {
        int tsbSftpRemovalRequestEventCallback(DestructibleObject sender, String handle);
    }
}
