/*
 * Wraps a handler that receives only the sender as a VirtualClassMethodInvoker, so invoke passes
 * that single value on.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBWSPongEvent extends VirtualClassMethodInvoker
{
    public TSBWSPongEvent(MethodRecord mr)
    {
        super(mr);
    }

    public final void invoke(DestructibleObject Sender)
    {
        invokeObjectFunc(new Object[]{ Sender });
    }

    public TSBWSPongEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    public interface Callback
    {
        void tsbwsPongEventCallback(DestructibleObject Sender);
    }
    
    public TSBWSPongEvent(Callback callbackImpl)
    {
        // The literal method name and one-element Class array describe Callback's method by hand;
        // the compiler does not check that they stay in step with the interface.
        VirtualClassMethodInvoker toBeFinalized = new VirtualClassMethodInvoker(callbackImpl, "tsbwsPongEventCallback", new Class[]{ DestructibleObject.class });
        toBeFinalized.method.fpcDeepCopy(method);
    }

    public TSBWSPongEvent()
    {
        super();
    }
}
