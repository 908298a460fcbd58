/*
 * Wraps a bound method so that it can be called with a sender, a TElCMSSignature, a
 * TSBCMSTimestampType and a TElCustomTSPClient. invoke boxes these four into an Object array for
 * invokeObjectFunc. The bound method is taken from a MethodRecord, from a container plus method
 * name and parameter types, or from a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomTSPClient;

public final class TSBCAdESBeforeAddValidationTimestampEvent extends VirtualClassMethodInvoker {
	public TSBCAdESBeforeAddValidationTimestampEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * TimestampType sits third, ahead of Client, in the same order as the Callback parameters. No
	 * result is returned.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TSBCMSTimestampType TimestampType, TElCustomTSPClient Client) {
		invokeObjectFunc(new Object[]{sender, Signature, TimestampType, Client}); 
	}
	public TSBCAdESBeforeAddValidationTimestampEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESBeforeAddValidationTimestampEvent(Callback callback) {
	    // Four Class entries mirror the Callback signature in order. The enum-like
	    // TSBCMSTimestampType.class stands in the third slot, so a reordered interface needs this
	    // array reordered too.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESBeforeAddValidationTimestampEventCallback", new Class[]	{DestructibleObject.class, TElCMSSignature.class, TSBCMSTimestampType.class, TElCustomTSPClient.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeAddValidationTimestampEvent() {}

	public interface Callback {
		void tsbcAdESBeforeAddValidationTimestampEventCallback(DestructibleObject sender, TElCMSSignature Signature, TSBCMSTimestampType TimestampType, TElCustomTSPClient Client);
	}
	
	
}
