/*
 * Wraps a handler run before one object, named by Unique, is rekeyed, with a Skip holder passed by
 * reference; invoke packs the four arguments into one array.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInBeforeRekeyEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeRekeyEventCallback(DestructibleObject Sender, long AConnection, 
			String Unique, /* var */TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeRekeyEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Unique, /* var */TSBBoolean Skip) {
		invokeObjectFunc(new Object[]{Sender, AConnection, Unique, Skip});
	}

	public TSBKMIPBuiltInBeforeRekeyEvent(Object target, String static_method_name, Class[] params) {
		// Passes the target, the method name and the parameter types straight to the base class;
		// for this event those types would need to match the Callback signature.
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeRekeyEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeRekeyEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, /* var */TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeRekeyEvent() {
		super();
	}

}
