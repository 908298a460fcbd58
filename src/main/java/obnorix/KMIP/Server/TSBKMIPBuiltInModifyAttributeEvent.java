/*
 * Wraps a handler for a modify-attribute notification so that the reflective invoker base class
 * can call it. A handler object implementing Callback is bound by method name and parameter types.
 * invoke later forwards a sender, a device ID, a request ID, the new attribute and a TSBInteger
 * error code to it. The type list in the Callback constructor must match both the interface method
 * and the order of the arguments in invoke.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttribute;

public final class TSBKMIPBuiltInModifyAttributeEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInModifyAttributeEvent() {
	}

	public TSBKMIPBuiltInModifyAttributeEvent(MethodRecord aMethod) {
		super(aMethod);
	}

	public TSBKMIPBuiltInModifyAttributeEvent(Object pCode, String pMethod, Class<?>[] pParams) {
		super(pCode, pMethod, pParams);
	}

	public static interface Callback {
		/**
		 * The string passed in the Callback constructor must equal this method's name exactly.
		 */
		void tsbkmipBuiltInModifyAttributeEventCallback(DestructibleObject Sender, long DeviceID, String RequestID, TElKMIPAttribute NewAttribute, TSBInteger ErrorCode);
	}public TSBKMIPBuiltInModifyAttributeEvent(Callback  Method) {
		// Build a method record bound to the callback and copy it into this event
		new VirtualClassMethodInvoker(Method, "tsbkmipBuiltInModifyAttributeEventCallback", new Class<?>[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

	public final void invoke(DestructibleObject Sender, long DeviceID, String RequestID, TElKMIPAttribute NewAttribute, TSBInteger ErrorCode) {
		// DeviceID is boxed to Long in the array, and the array order must follow the Class list
		// given at binding.
		invokeObjectFunc(new Object[] {Sender, DeviceID, RequestID, NewAttribute, ErrorCode});
	}

}
