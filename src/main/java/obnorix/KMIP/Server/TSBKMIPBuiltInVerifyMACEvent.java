/*
 * Wraps a MAC verification handler for reflective calls. Binding through the Callback constructor
 * fixes nine parameter types. invoke forwards the sender, device ID, request ID, correlation
 * value, data, MAC, two flags and a TElKMIPBuiltInVerifyMACEventParams object in that order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInVerifyMACEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInVerifyMACEvent() {
	}

	public TSBKMIPBuiltInVerifyMACEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInVerifyMACEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * Data and MAC share the type byte[], and Flag and Flag1 share boolean, so swapping either
		 * pair would not be caught by the bound type list.
		 */
		void tsbkmipBuiltInVerifyMACEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, int CorrelationValue, byte[] Data, byte[] MAC, boolean Flag, boolean Flag1, TElKMIPBuiltInVerifyMACEventParams Params);
	}public TSBKMIPBuiltInVerifyMACEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInVerifyMACEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, int.class, byte[].class, byte[].class, boolean.class, boolean.class, TElKMIPBuiltInVerifyMACEventParams.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, int CorrelationValue, byte[] Data, byte[] MAC, boolean Flag, boolean Flag1, TElKMIPBuiltInVerifyMACEventParams Params) {
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, CorrelationValue, Data, MAC, Flag, Flag1, Params});
	}

}
