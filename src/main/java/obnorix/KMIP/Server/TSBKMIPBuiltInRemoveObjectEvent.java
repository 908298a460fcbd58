/*
 * Binds a remove-object handler that takes a sender, device ID, request ID and TSBInteger error
 * code, and calls it reflectively through invoke. The Class list in the Callback constructor and
 * the array in invoke both keep that four-argument order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBKMIPBuiltInRemoveObjectEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInRemoveObjectEvent() {
	}

	public TSBKMIPBuiltInRemoveObjectEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInRemoveObjectEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipBuiltInRemoveObjectEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, TSBInteger ErrorCode);
	}public TSBKMIPBuiltInRemoveObjectEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInRemoveObjectEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, TSBInteger ErrorCode) {
		// The arguments are handed over as a single Object array, with DeviceID boxed to Long.
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, ErrorCode});
	}

}
