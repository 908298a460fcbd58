/*
 * Wraps a handler taking a sender and a TElWebSocketMessage as a VirtualClassMethodInvoker, built
 * from a method record, a target with method name and types, or a Callback implementation; invoke
 * forwards both values to it.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBWSMsgReceivedEvent extends VirtualClassMethodInvoker
{
    public TSBWSMsgReceivedEvent(MethodRecord mr)
    {
        super(mr);
    }

    public final void invoke(DestructibleObject Sender, TElWebSocketMessage Message)
    {
        invokeObjectFunc(new Object[]{ Sender, Message });
    }

    public TSBWSMsgReceivedEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    public interface Callback
    {
        void tsbwsMsgReceivedEventCallback(DestructibleObject Sender, TElWebSocketMessage Message);
    }
    
    public TSBWSMsgReceivedEvent(Callback callbackImpl)
    {
        // The name string and Class array must match the Callback method exactly; renaming
        // tsbwsMsgReceivedEventCallback without editing them still compiles.
        VirtualClassMethodInvoker toBeFinalized = new VirtualClassMethodInvoker(callbackImpl, "tsbwsMsgReceivedEventCallback", new Class[]{ DestructibleObject.class, TElWebSocketMessage.class });
        toBeFinalized.method.fpcDeepCopy(method);
    }

    public TSBWSMsgReceivedEvent()
    {
        super();
    }
}
