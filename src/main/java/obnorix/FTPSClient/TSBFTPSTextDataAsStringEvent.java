package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 Passes text data to the application as a string.
 */
public final class TSBFTPSTextDataAsStringEvent extends MethodPointer
{
    public TSBFTPSTextDataAsStringEvent()
    {
        super();
    }

    public TSBFTPSTextDataAsStringEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSTextDataAsStringEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * This method's name and types must match the string and Class array in the callback
     * constructor.
     */
    public interface Callback
    {
        void tsbftpsTextDataAsStringEventCallback(EventSender Sender,
                                                  String Data);
    }

    public TSBFTPSTextDataAsStringEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsTextDataAsStringEventCallback", new Class[] { EventSender.class, java.lang.String.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param Data The text data.
     */
    public final void invoke(EventSender Sender,
                             String Data)
    {
        // Arguments go in a boxed array in declared order, matching the callback's parameters.
        invokeObjectFunc(new java.lang.Object[] { Sender, Data });
    }


}
