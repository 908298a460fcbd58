/*
 * Wraps a handler run before a MAC is verified and forwards the sender, connection, Key string,
 * int algorithm and params object, in that order.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInBeforeVerifyMACEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeVerifyMACEventCallback(DestructibleObject Sender, long AConnection, 
			String Key, int Algorithm, TElKMIPBuiltInBeforeVerifyMACEventParams Params);
	}

	public TSBKMIPBuiltInBeforeVerifyMACEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Key, int Algorithm, TElKMIPBuiltInBeforeVerifyMACEventParams Params) {
		// Algorithm becomes an Integer in the array, while Key and Params go in as the caller's
		// references, so a null Key or Params reaches the handler unchanged.
		invokeObjectFunc(new Object[]{Sender, AConnection, Key, Algorithm, Params});
	}

	public TSBKMIPBuiltInBeforeVerifyMACEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeVerifyMACEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeVerifyMACEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, int.class, TElKMIPBuiltInBeforeVerifyMACEventParams.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeVerifyMACEvent() {
		super();
	}

}
