/*
 * Wraps a bound method so server code can fire a session-reuse notification carrying the sender,
 * the session ID bytes and a params object. The binding comes from a prebuilt MethodRecord, an
 * explicit target with a method name and argument types, or a Callback implementer. invoke packs
 * its three arguments into an Object array in declared order and returns nothing.
 */
package obnorix.SSL.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBServerSessionReusedEvent extends VirtualClassMethodInvoker {
	public TSBServerSessionReusedEvent(MethodRecord method) {
		super(method);}

	public final void invoke(DestructibleObject sender, byte[] sessionID, DestructibleObject Params) {
		invokeObjectFunc(new Object[] {sender, sessionID, Params});
	}

	public TSBServerSessionReusedEvent(Object aObject, String methodPtr, Class[] argTypes) {
		super(aObject, methodPtr, argTypes);
	}

	/**
	 * Class.forName("[B") names byte[], and its checked ClassNotFoundException is why this
	 * constructor declares it.
	 */
	public TSBServerSessionReusedEvent(Callback calee) throws ClassNotFoundException {
		// bind the callback through a temporary invoker and take over its method record
		new VirtualClassMethodInvoker(calee, "tsbServerSessionReusedEventCallback",
			new Class[] {DestructibleObject.class, Class.forName("[B"), DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBServerSessionReusedEvent() {
	}

	public static interface Callback {
		void tsbServerSessionReusedEventCallback(DestructibleObject sender, byte[] sessionID, DestructibleObject Params);
	}
}
