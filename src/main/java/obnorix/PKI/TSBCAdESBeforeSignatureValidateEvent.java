/*
 * Adapts a bound method to a call with six arguments: sender, TElCMSSignature,
 * TSBCAdESSignatureType, two booleans and a TElCAdESEventValidationFlags. invoke places them, in
 * that order, in an Object array for the inherited invokeObjectFunc. The method is bound from a
 * MethodRecord, from a container with a method name and parameter types, or from the nested
 * Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCAdESBeforeSignatureValidateEvent extends VirtualClassMethodInvoker {
	public TSBCAdESBeforeSignatureValidateEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * Valid and WasValidated become Boolean objects in slots four and five. ValidationFlags is
	 * passed as the same object reference and fills the last slot.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TSBCAdESSignatureType SignatureType, boolean Valid, boolean WasValidated, TElCAdESEventValidationFlags ValidationFlags) {
		invokeObjectFunc(new Object[]{sender, Signature, SignatureType, Valid, WasValidated, ValidationFlags}); 
	}
	public TSBCAdESBeforeSignatureValidateEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESBeforeSignatureValidateEvent(Callback callback) {
	    // The six Class entries must line up one to one with the Callback parameters, with
	    // boolean.class used twice for the two primitive flags.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESBeforeSignatureValidateEventCallback", new Class[]	{DestructibleObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, boolean.class, boolean.class, TElCAdESEventValidationFlags.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeSignatureValidateEvent() {}

	public interface Callback {
		void tsbcAdESBeforeSignatureValidateEventCallback(DestructibleObject sender, TElCMSSignature Signature, TSBCAdESSignatureType SignatureType, boolean Valid, boolean WasValidated, TElCAdESEventValidationFlags ValidationFlags);
	}
	
}
