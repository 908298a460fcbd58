/*
 * Forwards a sender, a TElX509CertificateValidator, a TElX509Certificate, a TSBCertificateValidity
 * and an int to a bound method by way of an Object array given to invokeObjectFunc. The method is
 * bound from a MethodRecord, from a container with a method name and parameter types, or from the
 * nested Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESCertValidatorFinishedEvent extends VirtualClassMethodInvoker {
	public TSBCAdESCertValidatorFinishedEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * ValidationResult is a primitive int that is autoboxed to Integer in the fifth slot.
	 * Validity, a TSBCertificateValidity, sits before it, and the call's result is dropped.
	 */
	public final void invoke(DestructibleObject sender, TElX509CertificateValidator CertValidator, TElX509Certificate Certificate, TSBCertificateValidity Validity, int ValidationResult) {
		invokeObjectFunc(new Object[]{sender, CertValidator, Certificate, Validity, ValidationResult}); 
	}
	public TSBCAdESCertValidatorFinishedEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESCertValidatorFinishedEvent(Callback callback) {
	    // int.class, not Integer.class, describes ValidationResult because the Callback declares a
	    // primitive int. The other four entries follow the interface in order.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESCertValidatorFinishedEventCallback", 
	        new Class[]	{DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, 
	        TSBCertificateValidity.class, int.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESCertValidatorFinishedEvent() {}

	public interface Callback {
		void tsbcAdESCertValidatorFinishedEventCallback(DestructibleObject sender, TElX509CertificateValidator CertValidator, TElX509Certificate Certificate, TSBCertificateValidity Validity, int ValidationResult);
	}
	
	
}
