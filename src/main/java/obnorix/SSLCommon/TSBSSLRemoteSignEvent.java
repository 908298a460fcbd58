/*
 * Wraps a byte-returning handler of a sender, public key material, a key crypto object and a hash
 * as a MethodPointer event. The callback constructor binds the named method, and invoke fires it
 * and returns its bytes.
 */
package obnorix.SSLCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSSLRemoteSignEvent extends MethodPointer
{
	public TSBSSLRemoteSignEvent()
	{
	}
	
	public TSBSSLRemoteSignEvent(Object component, String methodName, Class[] methodParameters)
	{
		super(component, methodName, methodParameters);
	}
	
	public TSBSSLRemoteSignEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}
	
	public TSBSSLRemoteSignEvent(Callback callback)
	{
		try
		{
			// Class.forName("[B") names the byte[] parameter type in the binding.
			new MethodPointer(callback, "tsbsslRemoteSignEventCallback", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}).method.fpcDeepCopy(method);
		}
		catch (Throwable e)
		{
			// Any failure, including ClassNotFoundException from the byte[] lookup, is rethrown
			// unchanged, so the constructor needs no throws clause.
			throw rethrow(e);
		}
	}
	
	public interface Callback
	{
		byte[] tsbsslRemoteSignEventCallback(EventSender sender, TElPublicKeyMaterial publicKey, TElPublicKeyCrypto privateKey, byte[] hash);
	}
	
	public final byte[] invoke(EventSender sender, TElPublicKeyMaterial publicKey, TElPublicKeyCrypto privateKey, byte[] hash)
	{
		// The handler's result is cast to byte[]; null passes through.
		return (byte[]) this.invokeObjectFunc(new Object[]{sender, publicKey, privateKey, hash});
	}
	
	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
	{
		// The cast to T is unchecked and erased, so ex leaves with its own runtime type. The
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) ex;
	}
}
