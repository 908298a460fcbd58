/*
 * Wraps a bound method so it can be raised with a sender and a forwarding tunnel. The binding
 * comes from a MethodRecord, from a target with a method name and parameter types, or from a
 * Callback. invoke passes both arguments unchanged through invokeObjectFunc.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHTunnelCloseEvent extends VirtualClassMethodInvoker
{
    public TSBSSHTunnelCloseEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElSSHForwardingTunnel tunnel)
    {
        invokeObjectFunc(new Object[]{sender, tunnel});
    }

    public TSBSSHTunnelCloseEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    /**
     * The two parameter types must match tsbsshTunnelCloseEventCallback, because the method is
     * found by its name and signature.
     */
    public TSBSSHTunnelCloseEvent(Callback callback)
    {
        // Binds the callback's method and copies that binding into this event
        new VirtualClassMethodInvoker(callback,
            "tsbsshTunnelCloseEventCallback",
            new Class[]{DestructibleObject.class, TElSSHForwardingTunnel.class})
            .method.fpcDeepCopy(method);
    }

    public TSBSSHTunnelCloseEvent()
    {
    }

    public interface Callback
    {
        void tsbsshTunnelCloseEventCallback(DestructibleObject sender, TElSSHForwardingTunnel tunnel);
    }

}
