/*
 * Wraps a bound method fired when a session is created. It passes the sender, params, the
 * connection ID bytes, an array of certificate objects and a TSBBoolean. invoke returns nothing,
 * so any answer from the callback can only come back through the Accept object it is handed.
 */
package obnorix.SSL.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBSessionCreatedEvent extends VirtualClassMethodInvoker {
	public TSBSessionCreatedEvent(MethodRecord method) {
		super(method);}

	public final void invoke(DestructibleObject sender, DestructibleObject Params, byte[] ConnectionID, DestructibleObject[] SubjectCertificates, TSBBoolean Accept) {
		invokeObjectFunc(new Object[] {sender, Params, ConnectionID, SubjectCertificates, Accept});
	}

	public TSBSessionCreatedEvent(Object aObject, String methodPtr, Class[] argTypes) {
		super(aObject, methodPtr, argTypes);
	}

	/**
	 * DestructibleObject[].class is listed directly, while byte[] goes through Class.forName,
	 * whose checked exception the throws clause covers.
	 */
	public TSBSessionCreatedEvent(Callback calee) throws ClassNotFoundException {
		// bind the callback through a temporary invoker and take over its method record
		new VirtualClassMethodInvoker(calee, "tsbSessionCreatedEventCallback",
			new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), DestructibleObject[].class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBSessionCreatedEvent() {
	}

	public static interface Callback {
		void tsbSessionCreatedEventCallback(DestructibleObject sender, DestructibleObject Params, byte[] ConnectionID, DestructibleObject [] SubjectCertificates, TSBBoolean Accept);
	}
}
