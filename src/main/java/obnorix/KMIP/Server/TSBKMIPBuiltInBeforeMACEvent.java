/*
 * Wraps a handler run before a MAC operation and passes it the Key string, the algorithm as an int
 * and a params object, after the sender and connection.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInBeforeMACEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeMACEventCallback(DestructibleObject Sender, long AConnection, 
			String Key, int Algorithm, TElKMIPBuiltInBeforeMACEventParams Params);
	}

	public TSBKMIPBuiltInBeforeMACEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Key, int Algorithm, TElKMIPBuiltInBeforeMACEventParams Params) {
		invokeObjectFunc(new Object[]{Sender, AConnection, Key, Algorithm, Params});
	}

	public TSBKMIPBuiltInBeforeMACEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeMACEvent(Callback callback) {
		// The types listed here mirror the Callback signature, with String, int and the params
		// class after the sender and connection, so a change to either side must be made in the
		// other too.
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeMACEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, int.class, TElKMIPBuiltInBeforeMACEventParams.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeMACEvent() {
		super();
	}

}
