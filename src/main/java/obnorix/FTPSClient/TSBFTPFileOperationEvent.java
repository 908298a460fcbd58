package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElFileOperationEventParams;

/**
 Event fired when the component performs a file operation.
 */
public final class TSBFTPFileOperationEvent extends MethodPointer
{
    public TSBFTPFileOperationEvent()
    {
        super();
    }

    public TSBFTPFileOperationEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPFileOperationEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * Renaming this method or changing its parameters needs the same change to the name string and
     * Class array in the callback constructor.
     */
    public interface Callback
    {
        void tsbftpFileOperationEventCallback(EventSender Sender,
                                              TSBFtpFileOperation OperationType,
                                              String FileName,
                                              String NewFileName,
                                              TElFileOperationEventParams Params);
    }

    /**
     * The temporary MethodPointer is dropped once its method has been copied.
     */
    public TSBFTPFileOperationEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpFileOperationEventCallback", new Class[] { EventSender.class, TSBFtpFileOperation.class, java.lang.String.class, java.lang.String.class, TElFileOperationEventParams.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param OperationType Operation type.
     @param FileName Name of the file.
     @param NewFileName New name of the file.
     @param Params Parameters of the operation.
     */
    public final void invoke(EventSender Sender,
                             TSBFtpFileOperation OperationType,
                             String FileName,
                             String NewFileName,
                             TElFileOperationEventParams Params)
    {
        // Arguments travel in a boxed array in declared order, which must match the bound method's
        // parameter list.
        invokeObjectFunc(new java.lang.Object[] { Sender, OperationType, FileName, NewFileName, Params });
    }


}
