/*
 * Wraps a bound method that server code calls with a sender, a user name and four byte arrays and
 * that answers with a boolean. The binding comes from a MethodRecord, an explicit target and
 * signature, or a Callback implementer.
 */
package obnorix.SSL.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBServerSrpDbNeededEvent extends VirtualClassMethodInvoker {
	public TSBServerSrpDbNeededEvent(MethodRecord method) {
		super(method);}

	public final boolean invoke(DestructibleObject sender, String UserName, byte[] Salt, byte[] Verifier, byte[] ServerPublicKey, byte[] Params) {
		// The Object result is cast to Boolean and then unboxed, so the bound method must return a
		// boolean, and a null result throws NullPointerException here.
		return (Boolean) invokeObjectFunc(new Object[] {sender, UserName, Salt, Verifier, ServerPublicKey, Params});
	}

	public TSBServerSrpDbNeededEvent(Object aObject, String methodPtr, Class[] argTypes) {
		super(aObject, methodPtr, argTypes);
	}

	/**
	 * These types must match the Callback method's parameters in order: one String, then four byte
	 * arrays named through Class.forName.
	 */
	public TSBServerSrpDbNeededEvent(Callback calee) throws ClassNotFoundException {
		// bind the callback through a temporary invoker and take over its method record
		new VirtualClassMethodInvoker(calee, "tsbServerSrpDbNeededEventCallback",
			new Class[] {DestructibleObject.class, String.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}).method.fpcDeepCopy(method);
	}

	public TSBServerSrpDbNeededEvent() {
	}

	public static interface Callback {
		boolean tsbServerSrpDbNeededEventCallback(DestructibleObject sender, String UserName, byte[] Salt, byte[] Verifier, byte[] ServerPublicKey, byte[] Params);
	}
}
