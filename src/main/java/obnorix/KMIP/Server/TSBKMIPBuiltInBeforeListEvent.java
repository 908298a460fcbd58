/*
 * Wraps a handler run before objects are listed; besides the sender and connection, it receives
 * two short masks, a UseTimes flag and the Skip holder, six values in all.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInBeforeListEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeListEventCallback(DestructibleObject Sender, long AConnection, 
			short ObjectTypeMask, short UsageMask, boolean UseTimes, 
			/* var */TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeListEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		short ObjectTypeMask, short UsageMask, boolean UseTimes, 
		/* var */TSBBoolean Skip) {
		// The two masks are boxed to Short and UseTimes to Boolean; this order must match both the
		// Callback method and the Class array in the Callback constructor.
		invokeObjectFunc(new Object[]{Sender, AConnection, ObjectTypeMask, UsageMask, UseTimes, Skip});
	}

	public TSBKMIPBuiltInBeforeListEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeListEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeListEventCallback", new Class[]{DestructibleObject.class, long.class,
			short.class, short.class, boolean.class, 
			/* var */TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeListEvent() {
		super();
	}

}
