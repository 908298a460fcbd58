/*
 * Wraps a handler run before hashing; unlike the Skip-based events, it passes the algorithm as a
 * plain int along with a params object, so invoke forwards four values.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInBeforeHashEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeHashEventCallback(DestructibleObject Sender, long AConnection, 
			int Algorithm, TElKMIPBuiltInBeforeHashEventParams Params);
	}

	public TSBKMIPBuiltInBeforeHashEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		int Algorithm, TElKMIPBuiltInBeforeHashEventParams Params) {
		// Algorithm is boxed to Integer for the array, so assigning to it inside a handler changes
		// nothing for the caller; Params is the only value here that the caller and handler share
		// by reference.
		invokeObjectFunc(new Object[]{Sender, AConnection, Algorithm, Params});
	}

	public TSBKMIPBuiltInBeforeHashEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeHashEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeHashEventCallback", new Class[]{DestructibleObject.class, long.class,
			int.class, TElKMIPBuiltInBeforeHashEventParams.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeHashEvent() {
		super();
	}

}
