/*
 * Adapts a handler given a sender and a String message to the VirtualClassMethodInvoker base,
 * bound by method record, by object, name and parameter types, or by a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpSuccessEvent extends VirtualClassMethodInvoker
{
    public TSBSftpSuccessEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, String message)
    {
        invokeObjectFunc(new Object[]{sender, message});
    }

    public TSBSftpSuccessEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * The name and class list must match the Callback method; both parameters are reference types,
     * so no boxing is involved.
     */
    public TSBSftpSuccessEvent(TSBSftpSuccessEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpSuccessEventCallback",
                new Class<?>[]{DestructibleObject.class, String.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpSuccessEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpSuccessEventCallback(DestructibleObject sender, String message);
    }
}
