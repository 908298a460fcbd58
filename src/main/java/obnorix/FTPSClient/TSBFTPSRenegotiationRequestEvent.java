package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 Asks the application about a renegotiation request.
 */
public final class TSBFTPSRenegotiationRequestEvent extends MethodPointer
{
    public TSBFTPSRenegotiationRequestEvent()
    {
        super();
    }

    public TSBFTPSRenegotiationRequestEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSRenegotiationRequestEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * The name string and Class array in the callback constructor must match this method.
     */
    public interface Callback
    {
        void tsbftpsRenegotiationRequestEventCallback(EventSender Sender,
                                                      boolean NewConnection,
                                                      TSBBoolean Handled);
    }

    /**
     * The temporary MethodPointer is not kept.
     */
    public TSBFTPSRenegotiationRequestEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsRenegotiationRequestEventCallback", new Class[] { EventSender.class, boolean.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender Sender of the event.
     @param NewConnection Whether this is a new connection.
     @param Handled Whether the event has been handled.
     */
    public final void invoke(EventSender Sender,
                             boolean NewConnection,
                             TSBBoolean Handled)
    {
        // NewConnection is boxed to Boolean. Handled is passed as the caller's own instance, so
        // the caller can read what the handler leaves in it.
        invokeObjectFunc(new java.lang.Object[] { Sender, NewConnection, Handled });
    }


}
