/*
 * Passes get-attribute-list requests to one handler through the reflective invoker it extends. A
 * constructor fixes the handler, as a method record, as an object with a method name and parameter
 * types, or as a Callback. invoke forwards the sender, the boxed connection ID, the request and
 * the result code in the Callback's declared order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;

public final class TSBKMIPGetAttributeListEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipGetAttributeListEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPGetAttributeListRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPGetAttributeListEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPGetAttributeListEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	/**
	 * The array order mirrors the Class array in the Callback constructor, so a change to the
	 * callback's parameters has to be made in both places.
	 */
	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPGetAttributeListRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender,  Long.valueOf(ConnectionID), Request, ResultCode});
	}


	public TSBKMIPGetAttributeListEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipGetAttributeListEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPGetAttributeListRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPGetAttributeListEvent() {
      super();
    }
}
