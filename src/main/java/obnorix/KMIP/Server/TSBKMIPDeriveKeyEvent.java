/*
 * Hands derive-key requests to one handler through the reflective invoker it extends. The handler
 * is fixed at construction, either from a method record, by object and method name, or from a
 * Callback. invoke packs the sender, connection ID, request and result code into an Object array
 * in the order the Callback declares.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;

public final class TSBKMIPDeriveKeyEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipDeriveKeyEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPDeriveKeyRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPDeriveKeyEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPDeriveKeyEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPDeriveKeyRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	/**
	 * The temporary invoker exists only to resolve the callback method by name and types; this
	 * instance keeps just the copied record.
	 */
	public TSBKMIPDeriveKeyEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipDeriveKeyEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPDeriveKeyRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPDeriveKeyEvent() {
      super();
    }
}
