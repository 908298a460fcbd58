/*
 * Delivers create-key-pair requests to a handler through the reflective invoker it extends. Each
 * constructor fixes the target once. invoke packs the sender, the connection ID, the key-pair
 * request and the result code into an Object array in the order the Callback signature declares
 * them.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;

public final class TSBKMIPCreateKeyPairEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipCreateKeyPairEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPCreateKeyPairRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPCreateKeyPairEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPCreateKeyPairEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	/**
	 * The element order here follows the Class array in the Callback constructor: sender,
	 * connection ID, request, result code. Changing one of the two needs the same change in the
	 * other.
	 */
	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPCreateKeyPairRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	public TSBKMIPCreateKeyPairEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipCreateKeyPairEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPCreateKeyPairRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPCreateKeyPairEvent() {
      super();
    }
}
