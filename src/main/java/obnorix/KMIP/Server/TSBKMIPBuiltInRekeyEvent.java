/*
 * Adapts a rekey handler to the reflective invoker. Binding through the Callback constructor
 * records seven parameter types. invoke forwards the sender, device ID, request ID, version,
 * object ID, a TSBString and a TSBInteger error code in that order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBKMIPBuiltInRekeyEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInRekeyEvent() {
	}

	public TSBKMIPBuiltInRekeyEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInRekeyEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		void tsbkmipBuiltInRekeyEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, int Version, String ObjectID, TSBString ObjectID1, TSBInteger ErrorCode);
	}public TSBKMIPBuiltInRekeyEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInRekeyEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, int.class, String.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, int Version, String ObjectID, TSBString ObjectID1, TSBInteger ErrorCode) {
		// The long DeviceID and int Version are boxed when stored in the Object array, whose seven
		// slots match the Class list used at binding.
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, Version, ObjectID, ObjectID1, ErrorCode});
	}

}
