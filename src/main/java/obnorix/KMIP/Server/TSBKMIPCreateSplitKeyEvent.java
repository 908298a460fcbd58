/*
 * Passes create-split-key requests to a bound handler through the reflective invoker it extends.
 * Binding comes from one of the constructors: a method record, an object with a method name and
 * parameter types, or a Callback. invoke supplies the four arguments as one Object array whose
 * order matches the Callback signature.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;

public final class TSBKMIPCreateSplitKeyEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipCreateSplitKeyEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPCreateSplitKeyRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPCreateSplitKeyEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	/**
	 * invoke always supplies four arguments (sender, boxed connection ID, request, result code),
	 * so a method bound here receives them in that order.
	 */
	public TSBKMIPCreateSplitKeyEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPCreateSplitKeyRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	public TSBKMIPCreateSplitKeyEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipCreateSplitKeyEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPCreateSplitKeyRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPCreateSplitKeyEvent() {
      super();
    }
}
