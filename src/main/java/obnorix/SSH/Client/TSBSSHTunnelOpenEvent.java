/*
 * Wraps a bound method so it can be raised with a sender and a forwarding tunnel. The binding
 * comes from a MethodRecord, from a target with a method name and parameter types, or from a
 * Callback. invoke passes both arguments unchanged through invokeObjectFunc.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHTunnelOpenEvent extends VirtualClassMethodInvoker
{
    public TSBSSHTunnelOpenEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElSSHForwardingTunnel tunnel)
    {
        invokeObjectFunc(new Object[]{sender, tunnel});
    }

    public TSBSSHTunnelOpenEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    /**
     * The method is found by the name tsbsshTunnelOpenEventCallback and these two parameter types,
     * so they must match the Callback interface.
     */
    public TSBSSHTunnelOpenEvent(Callback callback)
    {
        // Binds the callback's method and copies that binding into this event
        new VirtualClassMethodInvoker(callback,
            "tsbsshTunnelOpenEventCallback",
            new Class[]{DestructibleObject.class, TElSSHForwardingTunnel.class})
            .method.fpcDeepCopy(method);
    }

    public TSBSSHTunnelOpenEvent()
    {
    }

    public interface Callback
    {
        void tsbsshTunnelOpenEventCallback(DestructibleObject sender, TElSSHForwardingTunnel tunnel);
    }
}
