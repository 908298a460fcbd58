/*
 * Follows the same shape as the get-attributes event, for the step before an object is retrieved:
 * four arguments, with Skip passed as a TSBBoolean holder rather than a primitive.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInBeforeGetObjectEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeGetObjectEventCallback(DestructibleObject Sender, long AConnection, 
			String Unique, /* var */TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeGetObjectEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Unique, /* var */TSBBoolean Skip) {
		// Skip has to stay an object in this array; a plain boolean would be boxed into a new
		// immutable Boolean, and nothing a handler did with it could reach the caller.
		invokeObjectFunc(new Object[]{Sender, AConnection, Unique, Skip});
	}

	public TSBKMIPBuiltInBeforeGetObjectEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeGetObjectEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeGetObjectEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, /* var */TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeGetObjectEvent() {
		super();
	}

}
