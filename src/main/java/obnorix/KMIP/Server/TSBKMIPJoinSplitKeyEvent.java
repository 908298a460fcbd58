/*
 * Forwards join-split-key requests to one handler through the inherited invoker. The handler is
 * given once, as a method record, as an object with a method name and parameter types, or as a
 * Callback. invoke then hands over the sender, connection ID, request and result code as a single
 * Object array in the Callback's order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;

public final class TSBKMIPJoinSplitKeyEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipJoinSplitKeyEventCallback(DestructibleObject sender, long ConnectionID, TElKMIPJoinSplitKeyRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPJoinSplitKeyEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPJoinSplitKeyEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	public final void invoke(DestructibleObject sender, long ConnectionID, TElKMIPJoinSplitKeyRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	/**
	 * The Class array lists the four parameter types in callback order; Long.TYPE stands for the
	 * primitive long connection ID.
	 */
	public TSBKMIPJoinSplitKeyEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipJoinSplitKeyEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPJoinSplitKeyRequest.class,TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPJoinSplitKeyEvent() {
      super();
    }
}
