/*
 * Adapts a handler receiving a sender and a String to VirtualClassMethodInvoker; the Callback
 * constructor binds it by name and types, and invoke forwards both values in a two-slot array.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSTextDataAsStringEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSTextDataAsStringEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsTextDataAsStringEventCallback(DestructibleObject sender, String data);
    }

    public final void invoke(DestructibleObject sender, String data)
    {
        Object[] arguments = new Object[2];
        arguments[0] = sender;
        arguments[1] = data;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSTextDataAsStringEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSTextDataAsStringEvent(Callback callback)
    {
        // Binding goes by this name and the Class list, so both must follow any change to
        // Callback.
        new VirtualClassMethodInvoker(callback, "tsbftpsTextDataAsStringEventCallback", new Class[]{DestructibleObject.class, String.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPSTextDataAsStringEvent()
    {
    }

}
