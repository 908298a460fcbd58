/*
 * Passes a name, a signer algorithm and key tag, an array of DNS public key records and a handled
 * holder to a bound handler; nothing is returned.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSKeyNeededEvent extends VirtualClassMethodInvoker
{

	public TSBDNSKeyNeededEvent()
	{
	}

	public interface Callback
	{
		public void tsbdnsKeyNeededEventCallback(DestructibleObject sender, String Name, 
            short signerAlg, byte signerKeyTag, TElDNSPublicKeyRecord[] Keys, 
            TSBBoolean handled);
	}
	
	public TSBDNSKeyNeededEvent(MethodRecord m)
	{
		super(m);
	}
	
	public TSBDNSKeyNeededEvent(Object obj, String methodName, Class[] paramTypes) 
	{
		super(obj, methodName, paramTypes);
	}
	
	public TSBDNSKeyNeededEvent(Callback defaultCallback)
	{
		// short.class and byte.class are primitives, so the handler must declare short and byte,
		// and must take the key records as an array type.
		VirtualClassMethodInvoker mi = new VirtualClassMethodInvoker(defaultCallback, "tsbdnsKeyNeededEventCallback", 
				new Class[]{DestructibleObject.class, String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class, TSBBoolean.class});
		mi.method.fpcDeepCopy(method);
	}
	
	public final void invoke(DestructibleObject sender, String Name, 
            short signerAlg, byte signerKeyTag, TElDNSPublicKeyRecord[] Keys, 
            TSBBoolean handled)
	{
		// Masking and then narrowing gives back the same value: signerKeyTag -1 becomes 255, then
		// (byte) gives -1 again. The casts keep the boxed types as Short and Byte, which matches
		// short.class and byte.class; without them the values would box as Integer.
		invokeObjectFunc(new Object[]{sender, Name, (short)(signerAlg & 0xFFFF), (byte)(signerKeyTag & 0xFF), Keys, handled});
	}

}
