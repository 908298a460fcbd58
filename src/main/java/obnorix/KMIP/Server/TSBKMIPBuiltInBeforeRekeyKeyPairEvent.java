/*
 * Wraps a handler run before a key pair is rekeyed; its signature matches the single-object rekey
 * event exactly, and only the callback method name differs.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInBeforeRekeyKeyPairEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeRekeyKeyPairEventCallback(DestructibleObject Sender, long AConnection, 
			String Unique, /* var */TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeRekeyKeyPairEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Unique, /* var */TSBBoolean Skip) {
		invokeObjectFunc(new Object[]{Sender, AConnection, Unique, Skip});
	}

	public TSBKMIPBuiltInBeforeRekeyKeyPairEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeRekeyKeyPairEvent(Callback callback) {
		// The name string must equal the Callback method name character for character, because the
		// temporary invoker receives that name rather than the interface itself.
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeRekeyKeyPairEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, /* var */TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeRekeyKeyPairEvent() {
		super();
	}

}
