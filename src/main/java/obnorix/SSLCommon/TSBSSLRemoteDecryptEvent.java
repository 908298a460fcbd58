/*
 * Wraps a handler that takes a sender, public key material, a key crypto object and a byte array
 * and returns bytes, as a MethodPointer event fired by invoke.
 */
package obnorix.SSLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSSLRemoteDecryptEvent extends MethodPointer
{
	public TSBSSLRemoteDecryptEvent()
	{
	}
	
	public TSBSSLRemoteDecryptEvent(Object component, String methodName, Class[] methodParameters)
	{
		super(component, methodName, methodParameters);
	}
	
	public TSBSSLRemoteDecryptEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}
	
	public TSBSSLRemoteDecryptEvent(Callback callback) throws ClassNotFoundException
	{
		// Class.forName("[B") resolves the byte[] class. Its checked ClassNotFoundException is why
		// this constructor declares it.
		new MethodPointer(callback, "tsbsslRemoteDecryptEventCallback", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	}
	
	public interface Callback
	{
		byte[] tsbsslRemoteDecryptEventCallback(EventSender sender, TElPublicKeyMaterial publicKey, TElPublicKeyCrypto privateKey, byte[] data);
	}
	
	public final byte[] invoke(EventSender sender, TElPublicKeyMaterial publicKey, TElPublicKeyCrypto privateKey, byte[] data)
	{
		// The result of invokeObjectFunc is cast to byte[], so a handler must return a byte array
		// or null; any other type fails with ClassCastException.
		return (byte[]) this.invokeObjectFunc(new Object[]{sender, publicKey, privateKey, data});
	}
}
