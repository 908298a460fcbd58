/*
 * Passes a verify request to a bound handler through the reflective invoker. The Callback
 * constructor binds nine parameter types. invoke sends the sender, device ID, request ID,
 * correlation value, data, signature, two boolean flags and a TElKMIPBuiltInVerifyEventParams
 * object.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInVerifyEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInVerifyEvent() {
	}

	public TSBKMIPBuiltInVerifyEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInVerifyEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * Data and Signature are both byte[], so swapping them in invoke would still match the
		 * bound types.
		 */
		void tsbkmipBuiltInVerifyEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, int CorrelationValue, byte[] Data, byte[] Signature, boolean Flag, boolean Flag1, TElKMIPBuiltInVerifyEventParams Params);
	}public TSBKMIPBuiltInVerifyEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInVerifyEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, int.class, byte[].class, byte[].class, boolean.class, boolean.class, TElKMIPBuiltInVerifyEventParams.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, int CorrelationValue, byte[] Data, byte[] Signature, boolean Flag, boolean Flag1, TElKMIPBuiltInVerifyEventParams Params) {
		// Primitive arguments are boxed as the array is built, in the same order as the bound
		// Class list.
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, CorrelationValue, Data, Signature, Flag, Flag1, Params});
	}

}
