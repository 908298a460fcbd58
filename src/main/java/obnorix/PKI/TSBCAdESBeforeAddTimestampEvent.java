/*
 * Forwards a call with three arguments (a sender, a TElCMSSignature and a TElCustomTSPClient) to a
 * bound method through the inherited invokeObjectFunc. The binding comes from a MethodRecord, from
 * a container with a named method and parameter types, or from the nested Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomTSPClient;

public final class TSBCAdESBeforeAddTimestampEvent extends VirtualClassMethodInvoker {
	public TSBCAdESBeforeAddTimestampEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * The target must take its parameters in the order of this array: sender, Signature, Client.
	 * The call's result is ignored.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TElCustomTSPClient Client) {
		invokeObjectFunc(new Object[]{sender, Signature, Client}); 
	}
	public TSBCAdESBeforeAddTimestampEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	/**
	 * The method name and the three Class entries restate tsbcAdESBeforeAddTimestampEventCallback
	 * exactly. The temporary invoker exists only to reach its method record, which then receives
	 * fpcDeepCopy with this object's method.
	 */
	public TSBCAdESBeforeAddTimestampEvent(Callback callback) {
	    new VirtualClassMethodInvoker(callback, "tsbcAdESBeforeAddTimestampEventCallback", new Class[]	{DestructibleObject.class, TElCMSSignature.class, TElCustomTSPClient.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeAddTimestampEvent() {}

	public interface Callback {
		void tsbcAdESBeforeAddTimestampEventCallback(DestructibleObject sender,
				TElCMSSignature Signature, TElCustomTSPClient Client);
	}
}
