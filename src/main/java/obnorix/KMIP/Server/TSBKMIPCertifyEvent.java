/*
 * Routes a certify-request notification to one handler through the inherited reflective invoker.
 * The handler can come from a method record, from an object with a method name and parameter
 * types, or from a Callback. Once it is bound, invoke passes the sender, connection ID, request
 * and result code on in that order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPCertifyRequest;

public final class TSBKMIPCertifyEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipCertifyEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPCertifyRequest Request, TSBInteger ResultCode);
	}
	public TSBKMIPCertifyEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPCertifyEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	/**
	 * Long.valueOf boxes the ID so it fits in the Object array, and the callback binding declares
	 * that slot as Long.TYPE.
	 */
	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPCertifyRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	public TSBKMIPCertifyEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipCertifyEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPCertifyRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPCertifyEvent() {
      super();
    }
}
