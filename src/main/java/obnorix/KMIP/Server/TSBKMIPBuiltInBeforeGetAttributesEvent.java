/*
 * Lets a handler run before an object's attributes are fetched; the handler is bound in one of
 * three ways, and invoke hands it the sender, the connection, the Unique string and the Skip
 * holder.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInBeforeGetAttributesEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeGetAttributesEventCallback(DestructibleObject Sender, long AConnection, 
			String Unique, /* var */TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeGetAttributesEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Unique, /* var */TSBBoolean Skip) {
		invokeObjectFunc(new Object[]{Sender, AConnection, Unique, Skip});
	}

	public TSBKMIPBuiltInBeforeGetAttributesEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeGetAttributesEvent(Callback callback) {
		// The Class array must list the Callback parameters with the same types in the same order,
		// since this name and these types are what the temporary invoker is given to find the
		// callback method.
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeGetAttributesEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, /* var */TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeGetAttributesEvent() {
		super();
	}

}
