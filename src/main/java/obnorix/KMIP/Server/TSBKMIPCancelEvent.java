/*
 * Connects a cancel handler to the reflective invoker. The Callback constructor binds it with the
 * types DestructibleObject, long, TElKMIPCancelRequest and TSBInteger. invoke forwards the sender,
 * device ID, the cancel request object and a TSBInteger error code.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPCancelRequest;

public final class TSBKMIPCancelEvent extends VirtualClassMethodInvoker {

	public TSBKMIPCancelEvent() {
	}

	public TSBKMIPCancelEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPCancelEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipCancelEventCallback(DestructibleObject Sender, long DeviceID, TElKMIPCancelRequest Request, TSBInteger ErrorCode);
	}public TSBKMIPCancelEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipCancelEventCallback", new Class<?>[] {DestructibleObject.class, long.class, TElKMIPCancelRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, TElKMIPCancelRequest Request, TSBInteger ErrorCode) {
		// Unlike the other request events here, there is no request ID string; the request object
		// itself travels as the third argument.
		invokeObjectFunc(new Object[] {Sender, DeviceID, Request, ErrorCode});
	}

}
