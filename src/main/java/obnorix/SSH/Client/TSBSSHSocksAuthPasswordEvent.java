/*
 * Wraps a bound method so it can be raised with a sender, a forwarded connection, a user name, a
 * password and a TSBBoolean. The binding comes from a MethodRecord, from a target with a method
 * name and parameter types, or from a Callback. invoke places the five arguments, in that order,
 * in an Object array for invokeObjectFunc.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.TSBBoolean;

public final class TSBSSHSocksAuthPasswordEvent extends VirtualClassMethodInvoker
{
    public TSBSSHSocksAuthPasswordEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElSSHForwardedConnection connection, String userName, String password, TSBBoolean accept)
    {
        // The argument order must match the parameter types bound in the Callback constructor.
        invokeObjectFunc(new Object[]{sender, connection, userName, password, accept});
    }

    public TSBSSHSocksAuthPasswordEvent(Object target, String methodName, Class[] paramTypes)
    {
        super(target, methodName, paramTypes);
    }

    /**
     * The parameter type array has to match the Callback method's signature exactly, or the
     * by-name binding will not find it.
     */
    public TSBSSHSocksAuthPasswordEvent(Callback callback)
    {
        // Binds the callback's method and copies that binding into this event
        new VirtualClassMethodInvoker(callback,
            "tsbsshSocksAuthPasswordEventCallback",
            new Class[]{DestructibleObject.class, TElSSHForwardedConnection.class, String.class, String.class, TSBBoolean.class})
            .method.fpcDeepCopy(method);
    }

    public TSBSSHSocksAuthPasswordEvent()
    {
    }

    public interface Callback
    {
        void tsbsshSocksAuthPasswordEventCallback(DestructibleObject sender, TElSSHForwardedConnection connection,
                                                                                String userName, String password, TSBBoolean accept);
    }
}
