package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 Event reporting the result of a file operation performed by the component.
 */
public final class TSBFTPFileOperationResultEvent extends MethodPointer
{
    public TSBFTPFileOperationResultEvent()
    {
        super();
    }

    public TSBFTPFileOperationResultEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPFileOperationResultEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * The name string and Class array in the callback constructor must change together with this
     * method's name and parameters.
     */
    public interface Callback
    {
        void tsbftpFileOperationResultEventCallback(EventSender Sender,
                                                    TSBFtpFileOperation OperationType,
                                                    String FileName,
                                                    String NewFileName,
                                                    int ActionResult,
                                                    String AdditionalInfo,
                                                    TSBBoolean Handled);
    }

    /**
     * The temporary MethodPointer is not kept after its method is copied.
     */
    public TSBFTPFileOperationResultEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpFileOperationResultEventCallback", new Class[] { EventSender.class, TSBFtpFileOperation.class, java.lang.String.class, java.lang.String.class, int.class, java.lang.String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Event sender.
     @param OperationType Operation type.
     @param FileName Name of the file.
     @param NewFileName New name of the file.
     @param ActionResult Result of the operation.
     @param AdditionalInfo Additional information on the result.
     @param Handled Whether the event has been handled.
     */
    public final void invoke(EventSender Sender,
                             TSBFtpFileOperation OperationType,
                             String FileName,
                             String NewFileName,
                             int ActionResult,
                             String AdditionalInfo,
                             TSBBoolean Handled)
    {
        // ActionResult is boxed to Integer. Handled is passed as the caller's own instance, not a
        // copy, so the caller can read what the handler leaves in it.
        invokeObjectFunc(new java.lang.Object[] { Sender, OperationType, FileName, NewFileName, ActionResult, AdditionalInfo, Handled });
    }


}
