/*
 * Wraps a handler for the generate-key step so it can be fired through VirtualClassMethodInvoker;
 * the handler is bound by method record, by target and method name, or by a Callback object, and
 * invoke hands all five arguments to the base class in one array.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class TSBKMIPBuiltInBeforeGenerateKeyEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeGenerateKeyEventCallback(DestructibleObject Sender, long AConnection, 
			/* var */TSBInteger Algorithm, TSBInteger Length, TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeGenerateKeyEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		/* var */TSBInteger Algorithm, TSBInteger Length, TSBBoolean Skip) {
		// AConnection is boxed to Long here, while the TSBInteger and TSBBoolean holders go into
		// the array as the caller's own references, not as copied values.
		invokeObjectFunc(new Object[]{Sender, AConnection, Algorithm, Length, Skip});
	}

	public TSBKMIPBuiltInBeforeGenerateKeyEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeGenerateKeyEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeGenerateKeyEventCallback", new Class[]{DestructibleObject.class, long.class,
			/* var */TSBInteger.class, TSBInteger.class, TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeGenerateKeyEvent() {
		super();
	}

}
