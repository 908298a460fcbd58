/*
 * Adapts a five-argument file-operation handler to VirtualClassMethodInvoker: the Callback
 * constructor binds its method by name and parameter types, and invoke packs sender, operation,
 * both paths and the params object into an array for invokeObjectFunc.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElFileOperationEventParams;

public final class TSBFTPFileOperationEvent extends VirtualClassMethodInvoker
{
    public TSBFTPFileOperationEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpFileOperationEventCallback(DestructibleObject sender, TSBFtpFileOperation operation, String path, String newPath, TElFileOperationEventParams data);
    }

    public final void invoke(DestructibleObject sender, TSBFtpFileOperation operation, String path, String newPath, TElFileOperationEventParams data)
    {
        // Slot order must match the type list bound in the constructor.
        Object[] arguments = new Object[5];
        arguments[0] = sender;
        arguments[1] = operation;
        arguments[2] = path;
        arguments[3] = newPath;
        arguments[4] = data;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPFileOperationEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    /**
     * The lookup uses the method name string and the exact Class list, so both must change with
     * the Callback interface; the temporary invoker is dropped once its method record is copied.
     */
    public TSBFTPFileOperationEvent(Callback callback)
    {
        // Bind the callback method and copy it into this invoker
        new VirtualClassMethodInvoker(callback, "tsbftpFileOperationEventCallback", new Class[]{DestructibleObject.class, TSBFtpFileOperation.class, String.class, String.class, TElFileOperationEventParams.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPFileOperationEvent()
    {
    }

}
