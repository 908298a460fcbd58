/*
 * Wraps a bound method for a call with six arguments: sender, TElCMSTimestamp, two booleans, a
 * TSBCertificateValidity and an int. No signature object is passed. invoke boxes the six into an
 * Object array for invokeObjectFunc. The target comes from a MethodRecord, a container with a
 * method name and parameter types, or a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESTimestampValidationResultEvent extends VirtualClassMethodInvoker {
	public TSBCAdESTimestampValidationResultEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * Timestamp goes second, straight after sender. Valid and WasValidated become Boolean, and
	 * ValidationError becomes Integer in the last slot.
	 */
	public final void invoke(DestructibleObject sender, TElCMSTimestamp Timestamp,boolean Valid, boolean WasValidated, TSBCertificateValidity ValidationResult, int ValidationError) {
		invokeObjectFunc(new Object[]{sender, Timestamp, Valid, WasValidated, ValidationResult, ValidationError}); 
	}
	public TSBCAdESTimestampValidationResultEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESTimestampValidationResultEvent(Callback callback) {
	    // The Class entries follow tsbcAdESTimestampValidationResultEventCallback. They start with
	    // TElCMSTimestamp.class, not a signature type, so this list differs from the
	    // signature-result adapter's.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESTimestampValidationResultEventCallback", 
	        new Class[]	{DestructibleObject.class, TElCMSTimestamp.class, boolean.class, 
	        boolean.class, TSBCertificateValidity.class, int.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESTimestampValidationResultEvent() {}

	public interface Callback {
		void tsbcAdESTimestampValidationResultEventCallback(DestructibleObject sender, 
		    TElCMSTimestamp Timestamp,boolean Valid, boolean WasValidated, 
		    TSBCertificateValidity ValidationResult, int ValidationError);
	}
	
	
}
