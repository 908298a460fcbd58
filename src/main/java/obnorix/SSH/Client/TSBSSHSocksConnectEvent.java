/*
 * Wraps a bound method so it can be raised with a sender, a forwarded connection, a host, a port
 * and a TSBBoolean. The binding comes from a MethodRecord, from a target with a method name and
 * parameter types, or from a Callback. invoke packs the arguments into an Object array for
 * invokeObjectFunc.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.TSBBoolean;

public final class TSBSSHSocksConnectEvent extends VirtualClassMethodInvoker
{
    public TSBSSHSocksConnectEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElSSHForwardedConnection connection, String host, int port, TSBBoolean accept)
    {
        // The int port is autoboxed to an Integer when it is stored in the Object array.
        invokeObjectFunc(new Object[]{sender, connection, host, port, accept});
    }

    public TSBSSHSocksConnectEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    public TSBSSHSocksConnectEvent(Callback callback)
    {
        // Binds the callback's method and copies that binding into this event
        new VirtualClassMethodInvoker(callback,
            "tsbsshSocksConnectEventCallback",
            new Class[]{DestructibleObject.class, TElSSHForwardedConnection.class, String.class, int.class, TSBBoolean.class})
            .method.fpcDeepCopy(method);
    }

    public TSBSSHSocksConnectEvent()
    {
    }

    public interface Callback
    {
        void tsbsshSocksConnectEventCallback(DestructibleObject sender, TElSSHForwardedConnection connection,
                                                                        String host, int  port, TSBBoolean accept);
    }
}
