/*
 * Wraps a bound method so that a sender, a TElX509CertificateValidator and a TElX509Certificate go
 * in and a TElX509CertificateValidator comes back. invoke packs the arguments for invokeObjectFunc
 * and casts its result. The binding comes from a MethodRecord, a container with a method name and
 * parameter types, or a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBCAdESCertValidatorPreparedEvent extends VirtualClassMethodInvoker {
	public TSBCAdESCertValidatorPreparedEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * The Object result is cast to TElX509CertificateValidator. A null result passes through as
	 * null, and an object of any other type throws ClassCastException.
	 */
	public final TElX509CertificateValidator invoke(DestructibleObject sender, TElX509CertificateValidator CertValidator, TElX509Certificate Certificate) {
		return (TElX509CertificateValidator) invokeObjectFunc(new Object[]{sender, CertValidator, Certificate}); 
	}
	public TSBCAdESCertValidatorPreparedEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESCertValidatorPreparedEvent(Callback callback) {
	    // The three Class entries follow tsbcAdESCertValidatorPreparedEventCallback in order. The
	    // return type is not part of this list.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESCertValidatorPreparedEventCallback", new Class[]{DestructibleObject.class, TElX509CertificateValidator.class, 
	        TElX509Certificate.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESCertValidatorPreparedEvent() {}

	/**
	 * The validator an implementation returns is what invoke hands back to its caller.
	 */
	public interface Callback {
		TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(DestructibleObject sender, 
		    TElX509CertificateValidator CertValidator, TElX509Certificate Certificate);
	}
}
