package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 Fires when a file name needs to be changed.
 */
public final class TSBFTPSFileNameChangeNeededEvent extends MethodPointer
{
    public TSBFTPSFileNameChangeNeededEvent()
    {
        super();
    }

    public TSBFTPSFileNameChangeNeededEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSFileNameChangeNeededEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * Keep this signature in step with the name string and Class array in the callback
     * constructor.
     */
    public interface Callback
    {
        void tsbftpsFileNameChangeNeededEventCallback(EventSender Sender,
                                                      String[] Names,
                                                      TSBBoolean Handled);
    }

    public TSBFTPSFileNameChangeNeededEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsFileNameChangeNeededEventCallback", new Class[] { EventSender.class, String[].class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param Names File names.
     @param Handled Whether the event has been handled.
     */
    public final void invoke(EventSender Sender,
                             String[] Names,
                             TSBBoolean Handled)
    {
        // Names and Handled are passed as the caller's own objects. Changes the handler makes to
        // array elements are seen by the caller.
        invokeObjectFunc(new java.lang.Object[] { Sender, Names, Handled });
    }


}
