/*
 * Connects an obtain-lease handler to the reflective invoker. The Callback constructor binds it
 * with the types DestructibleObject, long, String and TSBKMIPBuiltInObtainLeaseEventParams. invoke
 * forwards the sender, device ID, request ID and a params object whose public fields the handler
 * can read or set.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInObtainLeaseEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInObtainLeaseEvent() {
	}

	public TSBKMIPBuiltInObtainLeaseEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInObtainLeaseEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipBuiltInObtainLeaseEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, TSBKMIPBuiltInObtainLeaseEventParams Params);
	}public TSBKMIPBuiltInObtainLeaseEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInObtainLeaseEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, TSBKMIPBuiltInObtainLeaseEventParams.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, TSBKMIPBuiltInObtainLeaseEventParams Params) {
		// DeviceID is autoboxed to Long when placed in the array, and the four slots follow the
		// bound type order.
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, Params});
	}

}
