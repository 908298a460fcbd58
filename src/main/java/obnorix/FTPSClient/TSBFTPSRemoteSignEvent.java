package obnorix.FTPSClient;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

/**
 Requests a signature to be computed with a remote private key.
 */
public final class TSBFTPSRemoteSignEvent extends MethodPointer
{
    public TSBFTPSRemoteSignEvent()
    {
        super();
    }

    public TSBFTPSRemoteSignEvent(java.lang.Object AObject, java.lang.String AMethodName,
        java.lang.Class[] AParameterTypes)
    {
        super(AObject, AMethodName, AParameterTypes);
    }

    public TSBFTPSRemoteSignEvent(ClassTypeDescriptor AClass)
    {
        super(AClass);
    }

    /**
     * Keep this signature in step with the callback constructor's name string and Class array. The
     * returned bytes become invoke's result.
     */
    public interface Callback
    {
        byte[] tsbftpsRemoteSignEventCallback(EventSender Sender,
                                         boolean ForAuthentication,
                                         TElPublicKeyMaterial KeyMaterial,
                                         TElPublicKeyCrypto Crypto,
                                         byte[] Input);
    }

    /**
     * The temporary MethodPointer is discarded after its method is copied.
     */
    public TSBFTPSRemoteSignEvent(Callback cb)
    {
        // Copies the method bound to the callback into this event.
        new MethodPointer(cb, "tsbftpsRemoteSignEventCallback", new Class[] { EventSender.class, boolean.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class }).method.fpcDeepCopy(method);
    }

    /**
     @param Sender The subject object sending the event
     @param ForAuthentication Whether the signature is needed for authentication
     @param KeyMaterial Key material of the signing key
     @param Crypto Public-key cryptography object
     @param Input Bytes to be signed
     @return Signature
     */
    public final byte[] invoke(EventSender Sender,
                             boolean ForAuthentication,
                             TElPublicKeyMaterial KeyMaterial,
                             TElPublicKeyCrypto Crypto,
                             byte[] Input)
    {
        // The result of invokeObjectFunc is cast to byte[]. A null passes through; any other type
        // throws ClassCastException. ForAuthentication is boxed to Boolean.
        return (byte[]) invokeObjectFunc(new java.lang.Object[] { Sender, ForAuthentication, KeyMaterial, Crypto, Input });
    }


}
