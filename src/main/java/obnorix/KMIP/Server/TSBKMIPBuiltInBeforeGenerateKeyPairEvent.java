/*
 * Wraps a key-pair generation handler in the same way as the single-key event, except that the
 * signature carries two lengths, so each binding and the argument array have six entries.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class TSBKMIPBuiltInBeforeGenerateKeyPairEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeGenerateKeyPairEventCallback(DestructibleObject Sender, long AConnection, 
			/* var */TSBInteger Algorithm, TSBInteger Length1, TSBInteger Length2, TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeGenerateKeyPairEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		/* var */TSBInteger Algorithm, TSBInteger Length1, TSBInteger Length2, TSBBoolean Skip) {
		invokeObjectFunc(new Object[]{Sender, AConnection, Algorithm, Length1, Length2, Skip});
	}

	public TSBKMIPBuiltInBeforeGenerateKeyPairEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeGenerateKeyPairEvent(Callback callback) {
		// The implicit no-argument super constructor runs first; then a temporary invoker is built
		// for the callback with this name and exact type list, and its method record is passed to
		// fpcDeepCopy together with this object's own method field, after which the temporary
		// invoker is not kept.
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeGenerateKeyPairEventCallback", new Class[]{DestructibleObject.class, long.class,
			/* var */TSBInteger.class, TSBInteger.class, TSBInteger.class, TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeGenerateKeyPairEvent() {
		super();
	}

}
