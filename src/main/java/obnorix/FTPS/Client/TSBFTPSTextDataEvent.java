/*
 * Adapts a handler receiving a sender and raw text bytes to VirtualClassMethodInvoker; the
 * Callback constructor binds it by name and types, and invoke forwards both values in a two-slot
 * array.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSTextDataEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSTextDataEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsTextDataEventCallback(DestructibleObject sender, byte[] data);
    }

    public final void invoke(DestructibleObject sender, byte[] data)
    {
        Object[] arguments = new Object[2];
        arguments[0] = sender;
        arguments[1] = data;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSTextDataEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSTextDataEvent(Callback callback) throws ClassNotFoundException
    {
        // "[B" resolves to byte[].class; its ClassNotFoundException is declared by this
        // constructor rather than caught.
        Class<?> byteArrayClass = Class.forName("[B");
        new VirtualClassMethodInvoker(callback, "tsbftpsTextDataEventCallback", new Class[]{DestructibleObject.class, byteArrayClass}).method.fpcDeepCopy(method);
    }

    public TSBFTPSTextDataEvent()
    {
    }

}
