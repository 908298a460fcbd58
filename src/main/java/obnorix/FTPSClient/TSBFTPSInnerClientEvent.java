package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 Passes the inner FTPS client object to the application.
 */
public final class TSBFTPSInnerClientEvent extends MethodPointer
{
    public TSBFTPSInnerClientEvent()
    {
        super();
    }

    public TSBFTPSInnerClientEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSInnerClientEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * This method's name and types must match the string and Class array in the callback
     * constructor.
     */
    public interface Callback
    {
        void tsbftpsInnerClientEventCallback(EventSender Sender,
                                             TElSimpleFTPSClient InnerClient);
    }

    public TSBFTPSInnerClientEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsInnerClientEventCallback", new Class[] { EventSender.class, TElSimpleFTPSClient.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender The subject object sending the event
     @param InnerClient A reference to the inner object
     */
    public final void invoke(EventSender Sender,
                             TElSimpleFTPSClient InnerClient)
    {
        // The handler receives the inner client itself, not a copy.
        invokeObjectFunc(new java.lang.Object[] { Sender, InnerClient });
    }


}
