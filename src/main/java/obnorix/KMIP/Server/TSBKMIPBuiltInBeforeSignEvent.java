/*
 * Wraps a handler run before signing and passes it the Key string, a CredentialType and an
 * Algorithm as ints, and a params object, six values in all.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBKMIPBuiltInBeforeSignEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeSignEventCallback(DestructibleObject Sender, long AConnection, 
			String Key, int CredentialType, int Algorithm, 
			TElKMIPBuiltInBeforeSignEventParams Params);
	}

	public TSBKMIPBuiltInBeforeSignEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Key, int CredentialType, int Algorithm, 
		TElKMIPBuiltInBeforeSignEventParams Params) {
		// CredentialType comes before Algorithm, and both are ints, so swapping them at a call
		// site still compiles and the handler receives the wrong values.
		invokeObjectFunc(new Object[]{Sender, AConnection, Key, CredentialType, Algorithm, Params});
	}

	public TSBKMIPBuiltInBeforeSignEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeSignEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeSignEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, int.class, int.class, 
			TElKMIPBuiltInBeforeSignEventParams.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeSignEvent() {
		super();
	}

}
