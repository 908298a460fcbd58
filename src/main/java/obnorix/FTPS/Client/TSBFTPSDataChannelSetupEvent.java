/*
 * Adapts a handler that receives only the sender to VirtualClassMethodInvoker, binding it by name
 * with a single DestructibleObject parameter type; invoke wraps the sender in a one-element array
 * for invokeObjectFunc.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSDataChannelSetupEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSDataChannelSetupEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsDataChannelSetupEventCallback(DestructibleObject sender);
    }

    public final void invoke(DestructibleObject sender)
    {
        Object[] arguments = new Object[1];
        arguments[0] = sender;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSDataChannelSetupEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSDataChannelSetupEvent(Callback callback)
    {
        // The one-entry Class list must match the Callback signature, since binding goes by name
        // and types.
        new VirtualClassMethodInvoker(callback, "tsbftpsDataChannelSetupEventCallback", new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPSDataChannelSetupEvent()
    {
    }

}
