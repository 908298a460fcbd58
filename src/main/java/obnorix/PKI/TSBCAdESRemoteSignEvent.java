/*
 * Sends a byte array, together with a sender, to a bound method and returns the byte array that
 * method produces. invoke packs the two arguments for invokeObjectFunc and casts its result. The
 * target is bound through a MethodRecord, a container plus method name and types, or the nested
 * Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCAdESRemoteSignEvent extends VirtualClassMethodInvoker {
	public TSBCAdESRemoteSignEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * The result is cast to byte[]. A null result comes back as null, and a non-array result
	 * throws ClassCastException.
	 */
	public final byte[] invoke(DestructibleObject sender, byte[] DataToSign) {
		return (byte[]) invokeObjectFunc(new Object[]{sender, DataToSign}); 
	}
	public TSBCAdESRemoteSignEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESRemoteSignEvent(Callback callback) {
	    // byte[].class matches the DataToSign parameter of tsbcAdESRemoteSignEventCallback.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESRemoteSignEventCallback", new Class[]	{DestructibleObject.class, byte[].class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESRemoteSignEvent() {}

	public interface Callback {
		byte[] tsbcAdESRemoteSignEventCallback(DestructibleObject sender, byte[] DataToSign);
	}
	
	
}
