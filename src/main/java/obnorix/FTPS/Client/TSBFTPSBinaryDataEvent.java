/*
 * Adapts a handler receiving a sender and a byte array to VirtualClassMethodInvoker: the Callback
 * constructor binds it by name and types, and invoke forwards both values in a two-slot array.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBFTPSBinaryDataEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSBinaryDataEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsBinaryDataEventCallback(DestructibleObject sender, byte[] data);
    }

    public final void invoke(DestructibleObject sender, byte[] data)
    {
        Object[] arguments = new Object[2];
        arguments[0] = sender;
        arguments[1] = data;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSBinaryDataEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSBinaryDataEvent(Callback callback) throws ClassNotFoundException
    {
        // "[B" is the JVM binary name of byte[], so this yields byte[].class; the
        // ClassNotFoundException it declares is why this constructor has a throws clause.
        Class<?> byteArrayClass = Class.forName("[B");
        new VirtualClassMethodInvoker(callback, "tsbftpsBinaryDataEventCallback", new Class[]{DestructibleObject.class, byteArrayClass}).method.fpcDeepCopy(method);
    }

    public TSBFTPSBinaryDataEvent()
    {
    }

}
