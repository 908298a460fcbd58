/*
 * Routes destroy-object requests to one handler through the inherited reflective invoker. A
 * constructor binds the target from a method record, an object and method name, or a Callback.
 * invoke then forwards the sender, the boxed connection ID, the request and the result code in
 * that fixed order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPDestroyRequest;

public final class TSBKMIPDestroyObjectEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipDestroyObjectEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPDestroyRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPDestroyObjectEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPDestroyObjectEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	/**
	 * The array must keep the order of the Class array in the Callback constructor, because both
	 * describe the same parameter list.
	 */
	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPDestroyRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	public TSBKMIPDestroyObjectEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipDestroyObjectEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPDestroyRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPDestroyObjectEvent() {
      super();
    }
}
