/*
 * Turns a bound method into a typed call with five arguments: sender, TElCMSSignature,
 * TSBCAdESSignatureType, a boolean and a TElX509Certificate. invoke gathers them into an Object
 * array and hands them to the inherited invokeObjectFunc. The target is bound through a
 * MethodRecord, a container with a method name and type list, or the nested Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;

public final class TSBCAdESBeforeChainValidateEvent extends VirtualClassMethodInvoker {
	public TSBCAdESBeforeChainValidateEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * Validated is autoboxed to Boolean in the fourth slot and SigningCertificate goes last.
	 * Nothing is returned.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TSBCAdESSignatureType  SignatureType, boolean Validated, TElX509Certificate SigningCertificate) {
		invokeObjectFunc(new Object[]{sender, Signature, SignatureType, Validated, SigningCertificate}); 
	}
	public TSBCAdESBeforeChainValidateEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESBeforeChainValidateEvent(Callback callback) {
	    // boolean.class, not Boolean.class, is listed for Validated because the Callback method
	    // declares a primitive boolean. The name and types otherwise copy
	    // tsbcAdESBeforeChainValidateEventCallback.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESBeforeChainValidateEventCallback", new Class[]	{DestructibleObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, boolean.class,TElX509Certificate.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeChainValidateEvent() {}

	public interface Callback {
		void tsbcAdESBeforeChainValidateEventCallback(DestructibleObject sender, TElCMSSignature Signature, TSBCAdESSignatureType  SignatureType, boolean Validated, TElX509Certificate SigningCertificate);
	}
	
	
}
