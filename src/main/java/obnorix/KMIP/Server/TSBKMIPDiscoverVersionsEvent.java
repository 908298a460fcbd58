/*
 * Delivers discover-versions requests to a bound handler through the reflective invoker it
 * extends. The handler comes from a method record, from an object with a method name and parameter
 * types, or from a Callback implementation. invoke later passes the sender, connection ID, request
 * and result code to it as a single Object array.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;

public final class TSBKMIPDiscoverVersionsEvent extends VirtualClassMethodInvoker {
	public interface Callback {
		void tsbkmipDiscoverVersionsEventCallback(DestructibleObject sender, long ConnectionID,TElKMIPDiscoverVersionsRequest Request, TSBInteger ResultCode);
	}

	public TSBKMIPDiscoverVersionsEvent(MethodRecord ranMethod) {
		super(ranMethod);
	}
	public TSBKMIPDiscoverVersionsEvent(Object object, String methodName, Class parameterTypes[]) {
		super(object, methodName, parameterTypes);
	}

	public final void invoke(DestructibleObject sender, long ConnectionID,TElKMIPDiscoverVersionsRequest Request, TSBInteger ResultCode) {
		invokeObjectFunc(new Object[]{sender, Long.valueOf(ConnectionID), Request, ResultCode});
	}


	/**
	 * The method name string and Class array here have to agree exactly with
	 * tsbkmipDiscoverVersionsEventCallback above, because the lookup is by name and parameter
	 * types.
	 */
	public TSBKMIPDiscoverVersionsEvent(Callback target) {
		// bind the callback in a temporary invoker and copy its method record into this one
		new VirtualClassMethodInvoker(target, "tsbkmipDiscoverVersionsEventCallback", new Class[] {DestructibleObject.class, Long.TYPE, TElKMIPDiscoverVersionsRequest.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}

    public TSBKMIPDiscoverVersionsEvent() {
      super();
    }
}
