/*
 * Wraps a bound method for a call with a sender, a TElCMSSignature, a TElCMSTimestamp, a boolean
 * and a TElCAdESEventValidationFlags. invoke boxes the five values into an Object array and calls
 * invokeObjectFunc. The target comes from a MethodRecord, a container with a method name and
 * types, or a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCAdESBeforeTimestampValidateEvent extends VirtualClassMethodInvoker {
	public TSBCAdESBeforeTimestampValidateEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * Valid is autoboxed to Boolean. The order, with Timestamp before Valid and ValidationFlags
	 * last, follows the Callback method, and no result is returned.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TElCMSTimestamp Timestamp,boolean Valid, TElCAdESEventValidationFlags ValidationFlags) {
		invokeObjectFunc(new Object[]{sender, Signature, Timestamp, Valid, ValidationFlags}); 
	}
	public TSBCAdESBeforeTimestampValidateEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESBeforeTimestampValidateEvent(Callback callback) {
	    // The method name and the Class array restate
	    // tsbcAdESBeforeTimestampValidateEventCallback. Because super() runs implicitly first, the
	    // method field passed to fpcDeepCopy is whatever the base no-argument constructor leaves.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESBeforeTimestampValidateEventCallback", 
	        new Class[]	{DestructibleObject.class, TElCMSSignature.class, TElCMSTimestamp.class, 
	        boolean.class, TElCAdESEventValidationFlags.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeTimestampValidateEvent() {}

	public interface Callback {
		void tsbcAdESBeforeTimestampValidateEventCallback(DestructibleObject sender, TElCMSSignature Signature, TElCMSTimestamp Timestamp,boolean Valid, TElCAdESEventValidationFlags ValidationFlags);
	}
	
	
}
