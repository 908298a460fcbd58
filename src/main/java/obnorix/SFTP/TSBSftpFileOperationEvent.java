/*
 * Adapts a handler for a file operation, given the sender, a TSBSftpFileOperation action, source
 * and destination paths and a TElFileOperationEventParams object, to the VirtualClassMethodInvoker
 * base; it is bound by method record, by object, name and parameter types, or by a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElFileOperationEventParams;

public final class TSBSftpFileOperationEvent extends VirtualClassMethodInvoker
{
    public TSBSftpFileOperationEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    /**
     * The five arguments enter the array in the declared order, which has to match the bound
     * method's parameter order.
     */
    public final void invoke(DestructibleObject sender, TSBSftpFileOperation action,
                                 String srcpath, String dstpath, TElFileOperationEventParams reason)
    {
        invokeObjectFunc(new Object[]{sender, action, srcpath, dstpath, reason});
    }

    public TSBSftpFileOperationEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * The parameter class list mirrors the Callback signature one to one.
     */
    public TSBSftpFileOperationEvent(TSBSftpFileOperationEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpFileOperationEventCallback",
                new Class<?>[]{DestructibleObject.class, TSBSftpFileOperation.class, String.class,
                        String.class, TElFileOperationEventParams.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpFileOperationEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpFileOperationEventCallback(DestructibleObject sender, TSBSftpFileOperation action,
                                                  String srcpath, String dstpath,
                                                  TElFileOperationEventParams reason);
    }
}
