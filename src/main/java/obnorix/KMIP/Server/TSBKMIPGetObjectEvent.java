/*
 * Delivers get-object requests to one handler through the reflective invoker it extends. The
 * target is given when the event is built, as a method record, by object and method name, or as a
 * Callback. invoke packs the four arguments into an Object array in the Callback's parameter
 * order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPGetRequest;

public final class TSBKMIPGetObjectEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipGetObjectEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPGetRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPGetObjectEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPGetObjectEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	/**
	 * The connection ID is boxed with Long.valueOf so that it can share the Object array with the
	 * three reference arguments.
	 */
	public final void invoke(DestructibleObject sender,long ConnectionID, TElKMIPGetRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	public TSBKMIPGetObjectEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipGetObjectEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPGetRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPGetObjectEvent() {
      super();
    }
}
