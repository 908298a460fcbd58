/*
 * Adapts a handler reporting a file operation's outcome, given the action, both paths, an error
 * code and message and a TSBBoolean success object, to the VirtualClassMethodInvoker base.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSftpFileOperationResultEvent extends VirtualClassMethodInvoker
{
    public TSBSftpFileOperationResultEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    /**
     * errorCode is autoboxed to an Integer when placed in the array, while the other six arguments
     * go in as the references given, in declared order.
     */
    public final void invoke(DestructibleObject sender, TSBSftpFileOperation action, String srcpath, String dstpath,
                            int errorCode, String errorMessage, TSBBoolean success)
    {
        invokeObjectFunc(new Object[]{sender, action, srcpath, dstpath, errorCode, errorMessage,
                success});
    }

    public TSBSftpFileOperationResultEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * int.class, not Integer.class, stands for errorCode here, since the Callback method declares
     * a primitive int; the list must track that signature exactly.
     */
    public TSBSftpFileOperationResultEvent(TSBSftpFileOperationResultEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpFileOperationResultEventCallback",
                new Class<?>[]{DestructibleObject.class, TSBSftpFileOperation.class, String.class,
                    String.class, int.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpFileOperationResultEvent()
    {
    }

    public interface Callback
    {
        void tsbSftpFileOperationResultEventCallback(DestructibleObject sender,
                                                        TSBSftpFileOperation action,
                                                        String srcpath, String dstpath,
                                                        int errorCode, String errorMessage,
                                                        TSBBoolean success);
    }
}
