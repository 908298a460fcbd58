/*
 * Wraps a handler run before a lease is obtained for one object, named by the Unique string;
 * invoke forwards all four values, including a Skip holder the handler can act on.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInBeforeObtainLeaseEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeObtainLeaseEventCallback(DestructibleObject Sender, long AConnection, 
			String Unique, /* var */TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeObtainLeaseEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Unique, /* var */TSBBoolean Skip) {
		invokeObjectFunc(new Object[]{Sender, AConnection, Unique, Skip});
	}

	public TSBKMIPBuiltInBeforeObtainLeaseEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeObtainLeaseEvent(Callback callback) {
		// A fresh invoker is built for the callback, and only its method record is used, handed to
		// fpcDeepCopy together with this object's method field.
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeObtainLeaseEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, /* var */TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeObtainLeaseEvent() {
		super();
	}

}
