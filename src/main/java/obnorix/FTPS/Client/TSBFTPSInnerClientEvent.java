/*
 * Adapts a handler given a sender and a TElSimpleFTPSClient to VirtualClassMethodInvoker: the
 * Callback constructor binds it by name and types, and invoke passes both in a two-slot array to
 * invokeObjectFunc.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSInnerClientEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSInnerClientEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsInnerClientEventCallback(DestructibleObject sender, TElSimpleFTPSClient innerClient);
    }

    public final void invoke(DestructibleObject sender, TElSimpleFTPSClient innerClient)
    {
        Object[] arguments = new Object[2];
        arguments[0] = sender;
        arguments[1] = innerClient;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSInnerClientEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSInnerClientEvent(Callback callback)
    {
        // The type list names TElSimpleFTPSClient exactly, so the Callback parameter must keep
        // that declared type.
        new VirtualClassMethodInvoker(callback, "tsbftpsInnerClientEventCallback", new Class[]{DestructibleObject.class, TElSimpleFTPSClient.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPSInnerClientEvent()
    {
    }

}
