/*
 * Forwards a sender, a TElCMSSignature, a TSBCAdESSignatureType, a boolean and a TSBBoolean to a
 * bound method through an Object array handed to invokeObjectFunc. The method is bound from a
 * MethodRecord, from a container with a method name and types, or from the nested Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBCAdESSignatureValidationStartEvent extends VirtualClassMethodInvoker {
	public TSBCAdESSignatureValidationStartEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * IsDataTimestamp is autoboxed to Boolean. Handled is passed as the same TSBBoolean object in
	 * the last slot, and the call returns nothing.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature,TSBCAdESSignatureType SignatureType, boolean IsDataTimestamp, TSBBoolean Handled) {
		invokeObjectFunc(new Object[]{sender, Signature, SignatureType, IsDataTimestamp, Handled}); 
	}
	public TSBCAdESSignatureValidationStartEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESSignatureValidationStartEvent(Callback callback) {
	    // The type list pairs boolean.class for IsDataTimestamp with TSBBoolean.class for Handled,
	    // in the same order as the Callback method.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESSignatureValidationStartEventCallback", new Class[]	{DestructibleObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, boolean.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESSignatureValidationStartEvent() {}

	public interface Callback {
		void tsbcAdESSignatureValidationStartEventCallback(DestructibleObject sender, TElCMSSignature Signature, TSBCAdESSignatureType SignatureType, boolean IsDataTimestamp, TSBBoolean Handled);
	}
	
	
}
