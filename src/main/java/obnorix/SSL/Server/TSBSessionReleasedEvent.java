/*
 * Wraps a bound method fired when a session is released, passing the sender, the session ID bytes
 * and a params object. The binding comes from a MethodRecord, an explicit target and signature, or
 * a Callback implementer. invoke returns nothing.
 */
package obnorix.SSL.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSessionReleasedEvent extends VirtualClassMethodInvoker {
	public TSBSessionReleasedEvent(MethodRecord method) {
		super(method);}

	public final void invoke(DestructibleObject sender, byte[] sessionID, DestructibleObject Params) {
		invokeObjectFunc(new Object[] {sender, sessionID, Params});
	}

	public TSBSessionReleasedEvent(Object aObject, String methodPtr, Class[] argTypes) {
		super(aObject, methodPtr, argTypes);
	}

	/**
	 * The byte[] type comes from Class.forName, so ClassNotFoundException is declared rather than
	 * caught.
	 */
	public TSBSessionReleasedEvent(Callback calee) throws ClassNotFoundException {
		// bind the callback through a temporary invoker and take over its method record
		new VirtualClassMethodInvoker(calee, "tsbSessionReleasedEventCallback",
			new Class[] {DestructibleObject.class, Class.forName("[B"), DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBSessionReleasedEvent() {
	}

	public static interface Callback {
		void tsbSessionReleasedEventCallback(DestructibleObject sender, byte[] sessionID, DestructibleObject Params);
	}
}
