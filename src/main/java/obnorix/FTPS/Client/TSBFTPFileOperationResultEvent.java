/*
 * Adapts a seven-argument file-operation result handler to VirtualClassMethodInvoker: the Callback
 * constructor binds it by name and parameter types, and invoke packs the arguments, including the
 * result code and the TSBBoolean success holder, for invokeObjectFunc.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPFileOperationResultEvent extends VirtualClassMethodInvoker
{
    public TSBFTPFileOperationResultEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpFileOperationResultEventCallback(DestructibleObject sender, TSBFtpFileOperation operation, String path, String newPath, int resultCode, String resultString, TSBBoolean success);
    }

    public final void invoke(DestructibleObject sender, TSBFtpFileOperation operation, String path, String newPath, int resultCode, String resultString, TSBBoolean success)
    {
        Object[] arguments = new Object[7];
        arguments[0] = sender;
        arguments[1] = operation;
        arguments[2] = path;
        arguments[3] = newPath;
        // resultCode is boxed to Integer here, while binding uses int.class to match the primitive
        // parameter in Callback.
        arguments[4] = resultCode;
        arguments[5] = resultString;
        // The holder is placed in the array as the same object, not a copy.
        arguments[6] = success;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPFileOperationResultEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPFileOperationResultEvent(Callback callback)
    {
        // The name string and Class list must track the Callback method exactly, in both order and
        // primitive types.
        new VirtualClassMethodInvoker(callback, "tsbftpFileOperationResultEventCallback", new Class[]{DestructibleObject.class, TSBFtpFileOperation.class, String.class, String.class, int.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPFileOperationResultEvent()
    {
    }

}
