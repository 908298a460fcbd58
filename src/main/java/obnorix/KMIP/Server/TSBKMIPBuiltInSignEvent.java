/*
 * Routes a sign request to a bound handler through the reflective invoker. The Callback
 * constructor binds nine parameter types. invoke forwards the sender, device ID, request ID,
 * correlation value, init indicator, data, two boolean flags and a TElKMIPBuiltInSignEventParams
 * object in that order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInSignEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInSignEvent() {
	}

	public TSBKMIPBuiltInSignEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInSignEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * Unlike the saving events, byte[] is given here as byte[].class, so this constructor
		 * declares no checked exception.
		 */
		void tsbkmipBuiltInSignEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, int CorrelationValue, int InitIndicator, byte[] Data, boolean Flag, boolean Flag1, TElKMIPBuiltInSignEventParams Params);
	}public TSBKMIPBuiltInSignEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInSignEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, int.class, int.class, byte[].class, boolean.class, boolean.class, TElKMIPBuiltInSignEventParams.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, int CorrelationValue, int InitIndicator, byte[] Data, boolean Flag, boolean Flag1, TElKMIPBuiltInSignEventParams Params) {
		// In the array the two booleans are boxed to Boolean, the ints to Integer and DeviceID to
		// Long.
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, CorrelationValue, InitIndicator, Data, Flag, Flag1, Params});
	}

}
