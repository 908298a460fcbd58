/*
 * Holds a method pointer that is called with only a sender when a data channel is being set up. It
 * can be bound to an object and method name, to a class descriptor, or to a Callback whose method
 * is copied in.
 */
package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 Fires when a data channel is being set up.
 */
public final class TSBFTPSDataChannelSetupEvent extends MethodPointer
{
    public TSBFTPSDataChannelSetupEvent()
    {
        super();
    }

    public TSBFTPSDataChannelSetupEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSDataChannelSetupEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    public interface Callback
    {
        void tsbftpsDataChannelSetupEventCallback(EventSender Sender);
    }

    public TSBFTPSDataChannelSetupEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsDataChannelSetupEventCallback", new Class[] { EventSender.class }).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender Sender)
    {
        // Packs the sender into an argument array and discards any returned value.
        invokeObjectFunc(new java.lang.Object[] { Sender });
    }


}
