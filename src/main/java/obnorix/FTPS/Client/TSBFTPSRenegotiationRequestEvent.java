/*
 * Adapts a renegotiation-request handler to VirtualClassMethodInvoker: the Callback constructor
 * binds it by name and types, and invoke forwards sender, the forceRenegotiation flag and the
 * TSBBoolean accept holder as an array.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSRenegotiationRequestEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSRenegotiationRequestEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsRenegotiationRequestEventCallback(DestructibleObject sender, boolean forceRenegotiation, TSBBoolean accept);
    }

    public final void invoke(DestructibleObject sender, boolean forceRenegotiation, TSBBoolean accept)
    {
        Object[] arguments = new Object[3];
        arguments[0] = sender;
        // The flag is boxed to Boolean; binding uses boolean.class to match the primitive
        // parameter.
        arguments[1] = forceRenegotiation;
        // accept enters the array as the same holder object.
        arguments[2] = accept;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSRenegotiationRequestEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSRenegotiationRequestEvent(Callback callback)
    {
        // Name, order and primitive types in this list must match Callback for the binding to
        // succeed.
        new VirtualClassMethodInvoker(callback, "tsbftpsRenegotiationRequestEventCallback", new Class[]{DestructibleObject.class, boolean.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPSRenegotiationRequestEvent()
    {
    }

}
