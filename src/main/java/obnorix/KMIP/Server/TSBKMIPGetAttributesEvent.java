/*
 * Routes get-attributes requests to a single bound handler through the inherited invoker. The
 * binding is made once, from a method record, from an object plus a method name and types, or from
 * a Callback. Each invoke call then sends the sender, connection ID, request and result code to
 * that handler.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPGetAttributesRequest;

public final class TSBKMIPGetAttributesEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipGetAttributesEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPGetAttributesRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPGetAttributesEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPGetAttributesEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPGetAttributesRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	/**
	 * Because the callback's method is found by its name string, the literal here must stay in
	 * step with the interface method name.
	 */
	public TSBKMIPGetAttributesEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipGetAttributesEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPGetAttributesRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPGetAttributesEvent() {
      super();
    }
}
