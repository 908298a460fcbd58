/*
 * Dispatches delete-attribute requests to a handler bound through the inherited invoker. A handler
 * is supplied once, as a method record, as an object with a method name and parameter types, or as
 * a Callback. Each invoke call then passes the sender, connection ID, request and result code to
 * it.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;

public final class TSBKMIPDeleteAttributeEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipDeleteAttributeEventCallback(DestructibleObject sender, long ConnectionID, TElKMIPDeleteAttributeRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPDeleteAttributeEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPDeleteAttributeEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	/**
	 * The boxed Long in the array corresponds to the Long.TYPE entry in the Callback binding, and
	 * the other three values go through as they are, in the same positions.
	 */
	public final void invoke(DestructibleObject sender, long ConnectionID, TElKMIPDeleteAttributeRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	public TSBKMIPDeleteAttributeEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipDeleteAttributeEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPDeleteAttributeRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPDeleteAttributeEvent() {
      super();
    }
}
