/*
 * Forwards a sender and a TElPublicKeyCrypto to a bound method through invokeObjectFunc and
 * discards the result. The method is bound from a MethodRecord, from a container with a method
 * name and parameter types, or from a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;

public final class TSBCMSBeforeSignEvent extends VirtualClassMethodInvoker {
	public TSBCMSBeforeSignEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * The two arguments go into the array in the order sender, then Crypto.
	 */
	public final void invoke(DestructibleObject sender, TElPublicKeyCrypto Crypto) {
		invokeObjectFunc(new Object[]{sender, Crypto}); 
	}
	public TSBCMSBeforeSignEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCMSBeforeSignEvent(Callback callback) {
	    // The name string uses the lowercase form tsbcmsBeforeSignEventCallback, exactly as the
	    // interface method below declares it.
	    new VirtualClassMethodInvoker(callback, "tsbcmsBeforeSignEventCallback", new Class[]	{DestructibleObject.class, TElPublicKeyCrypto.class}).method.fpcDeepCopy(method);
	}

	public TSBCMSBeforeSignEvent() {}

	public interface Callback {
		void tsbcmsBeforeSignEventCallback(DestructibleObject sender, TElPublicKeyCrypto Crypto);
	}
	
	
}
