/*
 * Wraps a handler run before a signature is verified; the arguments take the MAC event's shape,
 * with a Key string, an int algorithm and a params object.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInBeforeVerifyEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeVerifyEventCallback(DestructibleObject Sender, long AConnection, 
			String Key, int Algorithm, TElKMIPBuiltInBeforeVerifyEventParams Params);
	}

	public TSBKMIPBuiltInBeforeVerifyEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Key, int Algorithm, TElKMIPBuiltInBeforeVerifyEventParams Params) {
		invokeObjectFunc(new Object[]{Sender, AConnection, Key, Algorithm, Params});
	}

	public TSBKMIPBuiltInBeforeVerifyEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeVerifyEvent(Callback callback) {
		// Unlike the Skip-based events, this type list holds no TSBBoolean, which leaves the
		// params object as the only argument passed by a reference the handler can work on.
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeVerifyEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, int.class, TElKMIPBuiltInBeforeVerifyEventParams.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeVerifyEvent() {
		super();
	}

}
