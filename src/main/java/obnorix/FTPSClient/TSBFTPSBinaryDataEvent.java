package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 Passes binary data to the application.
 */
public final class TSBFTPSBinaryDataEvent extends MethodPointer
{
    public TSBFTPSBinaryDataEvent()
    {
        super();
    }

    public TSBFTPSBinaryDataEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSBinaryDataEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * The name and types must match the string and Class array in the callback constructor.
     */
    public interface Callback
    {
        void tsbftpsBinaryDataEventCallback(EventSender Sender,
                                            byte[] Data);
    }

    /**
     * Declares the checked ClassNotFoundException, so callers must catch or declare it.
     */
    public TSBFTPSBinaryDataEvent(Callback cb) throws ClassNotFoundException
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsBinaryDataEventCallback", new Class[] { EventSender.class, byte[].class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param Data The data.
     */
    public final void invoke(EventSender Sender,
                             byte[] Data)
    {
        // Data is the caller's own array, so any change the handler makes to its bytes is visible
        // to the caller.
        invokeObjectFunc(new java.lang.Object[] { Sender, Data });
    }


}
