/*
 * Adapts a bound method to a call with seven arguments: sender, TElCMSSignature,
 * TSBCAdESSignatureType, two booleans, a TSBCertificateValidity and an int. invoke lays them out
 * in an Object array for the inherited invokeObjectFunc. The method is bound from a MethodRecord,
 * from a container with a method name and parameter types, or from a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESSignatureValidationResultEvent extends VirtualClassMethodInvoker {
	public TSBCAdESSignatureValidationResultEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * Valid and WasValidated become Boolean and ValidationError becomes Integer. ValidationResult
	 * keeps its TSBCertificateValidity reference in slot six, and nothing is returned.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TSBCAdESSignatureType SignatureType, boolean Valid, boolean WasValidated, TSBCertificateValidity ValidationResult, int ValidationError) {
		invokeObjectFunc(new Object[]{sender, Signature, SignatureType, Valid, WasValidated, ValidationResult, ValidationError}); 
	}
	public TSBCAdESSignatureValidationResultEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESSignatureValidationResultEvent(Callback callback) {
	    // The seven Class entries copy the Callback parameter list in order, using boolean.class
	    // twice and int.class once for the primitives.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESSignatureValidationResultEventCallback", new Class[]	{DestructibleObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, boolean.class, boolean.class, TSBCertificateValidity.class, int.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESSignatureValidationResultEvent() {}

	public interface Callback {
		void tsbcAdESSignatureValidationResultEventCallback(DestructibleObject sender, TElCMSSignature Signature, TSBCAdESSignatureType SignatureType, boolean Valid, boolean WasValidated, TSBCertificateValidity ValidationResult, int ValidationError);
	}
	
}
