/*
 * Wraps a handler for text data, taking the sender, a text string and a boolean EOM flag, as a
 * VirtualClassMethodInvoker that invoke calls.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBWSTextDataEvent extends VirtualClassMethodInvoker
{
    public TSBWSTextDataEvent(MethodRecord mr)
    {
        super(mr);
    }

    public final void invoke(DestructibleObject Sender, String Text, boolean EOM)
    {
        // EOM is autoboxed to a Boolean to fit the Object array, while the Callback constructor
        // lists boolean.class for that parameter.
        invokeObjectFunc(new Object[]{ Sender, Text, EOM });
    }

    public TSBWSTextDataEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    public interface Callback
    {
        void tsbwsTextDataEventCallback(DestructibleObject Sender, String Text, boolean EOM);
    }
    
    public TSBWSTextDataEvent(Callback callbackImpl)
    {
        // The name and Class array must track tsbwsTextDataEventCallback's signature by hand.
        VirtualClassMethodInvoker toBeFinalized = new VirtualClassMethodInvoker(callbackImpl, "tsbwsTextDataEventCallback", new Class[]{ DestructibleObject.class, String.class, boolean.class });
        toBeFinalized.method.fpcDeepCopy(method);
    }

    public TSBWSTextDataEvent()
    {
        super();
    }
}
