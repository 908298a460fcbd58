/*
 * Adapts a handler taking a sender, a TSBString file name and a TSBBoolean cancel object to the
 * VirtualClassMethodInvoker base, which invoke calls through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBSftpFileNameChangeNeededEvent extends VirtualClassMethodInvoker
{
    public TSBSftpFileNameChangeNeededEvent(MethodRecord _mr)
    {
        super(_mr);
    }

    public final void invoke(DestructibleObject sender, TSBString filename, TSBBoolean cancel)
    {
        invokeObjectFunc(new Object[]{sender, filename, cancel});
    }

    public TSBSftpFileNameChangeNeededEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * Looks up the Callback method by its name and the three parameter classes, so this string and
     * array must change with the interface; the temporary invoker's method record goes to
     * fpcDeepCopy with this object's method field.
     */
    public TSBSftpFileNameChangeNeededEvent(TSBSftpFileNameChangeNeededEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpFileNameChangeNeededEventCallback",
              new Class<?>[]{DestructibleObject.class, TSBString.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    public TSBSftpFileNameChangeNeededEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpFileNameChangeNeededEventCallback(DestructibleObject sender, TSBString filename,
                                                          TSBBoolean cancel);
    }
}
