/*
 * Adapts a handler that returns a byte array, given an isCAKey flag, key material, a crypto object
 * and input data, to VirtualClassMethodInvoker; invoke forwards the five arguments and hands back
 * the handler's result as byte[].
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBFTPSRemoteSignEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSRemoteSignEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        byte[] tsbftpsRemoteSignEventCallback(DestructibleObject sender, boolean isCAKey, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data);
    }

    public final byte[] invoke(DestructibleObject sender, boolean isCAKey, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data)
    {
        Object[] arguments = new Object[5];
        arguments[0] = sender;
        // isCAKey is boxed to Boolean; binding uses boolean.class to match.
        arguments[1] = isCAKey;
        arguments[2] = keyMaterial;
        arguments[3] = crypto;
        arguments[4] = data;
        // The result is cast to byte[], so a null result passes through and any other type raises
        // ClassCastException.
        return ((byte[])invokeObjectFunc(arguments));
    }

    public  TSBFTPSRemoteSignEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSRemoteSignEvent(Callback callback)
    {
        // Any Throwable from the class lookup or binding is rethrown unchanged, so the constructor
        // needs no throws clause.
        try
        {
            Class<?> byteArrayClass = Class.forName("[B");
            new VirtualClassMethodInvoker(callback, "tsbftpsRemoteSignEventCallback", new Class[]{DestructibleObject.class, boolean.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byteArrayClass}).method.fpcDeepCopy(method);
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    public TSBFTPSRemoteSignEvent()
    {
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        // The cast to T is erased at runtime, so t is thrown as its real type and this method
        // never returns.
        throw (T)t;
    }
}
