/*
 * Hands a sender and a TElPublicKeyCrypto to a bound method by way of an Object array passed to
 * invokeObjectFunc, and returns nothing. The target is bound from a MethodRecord, a container with
 * a method name and types, or the nested Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;

public final class TSBCMSBeforeVerifyEvent extends VirtualClassMethodInvoker {
	public TSBCMSBeforeVerifyEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * Apart from its name and callback method, this adapter has the same two-argument shape as the
	 * before-sign one.
	 */
	public final void invoke(DestructibleObject sender, TElPublicKeyCrypto Crypto) {
		invokeObjectFunc(new Object[]{sender, Crypto}); 
	}
	public TSBCMSBeforeVerifyEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCMSBeforeVerifyEvent(Callback callback) {
	    // tsbcmsBeforeVerifyEventCallback and the two Class entries must stay identical to the
	    // Callback method below.
	    new VirtualClassMethodInvoker(callback, "tsbcmsBeforeVerifyEventCallback", new Class[]	{DestructibleObject.class, TElPublicKeyCrypto.class}).method.fpcDeepCopy(method);
	}

	public TSBCMSBeforeVerifyEvent() {}

	public interface Callback {
		void tsbcmsBeforeVerifyEventCallback(DestructibleObject sender, TElPublicKeyCrypto Crypto);
	}
	
	
}
