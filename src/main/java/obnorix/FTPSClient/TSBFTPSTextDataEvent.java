package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 Passes text data to the application.
 */
public final class TSBFTPSTextDataEvent extends MethodPointer
{
    public TSBFTPSTextDataEvent()
    {
        super();
    }

    public TSBFTPSTextDataEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSTextDataEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * Keep this signature in step with the name string and Class array in the callback
     * constructor.
     */
    public interface Callback
    {
        void tsbftpsTextDataEventCallback(EventSender Sender,
                                          byte[] Data);
    }

    /**
     * Declares the checked ClassNotFoundException, so callers must catch or declare it.
     */
    public TSBFTPSTextDataEvent(Callback cb) throws ClassNotFoundException
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsTextDataEventCallback", new Class[] { EventSender.class, byte[].class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param Data The text data.
     */
    public final void invoke(EventSender Sender,
                             byte[] Data)
    {
        // Data is the caller's own array, not a copy.
        invokeObjectFunc(new java.lang.Object[] { Sender, Data });
    }


}
