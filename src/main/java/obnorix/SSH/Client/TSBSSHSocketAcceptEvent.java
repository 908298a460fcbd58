/*
 * Typed event holder whose handler receives the sender, a socket and a TSBBoolean accept value.
 * invoke hands the very TSBBoolean instance the caller passed to the handler.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

public final class TSBSSHSocketAcceptEvent  extends VirtualClassMethodInvoker {

	public TSBSSHSocketAcceptEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender, TElSocket socket, TSBBoolean accept) {
		invokeObjectFunc(new Object[] {sender, socket, accept});
	}

	public interface Callback {
		void tsbsshSocketAcceptEventCallback(DestructibleObject sender, TElSocket socket, TSBBoolean accept);
	}

	public TSBSSHSocketAcceptEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHSocketAcceptEvent(Callback callback) {
		// The Callback form binds by deep-copying the method record of a temporary invoker built
		// for the interface method with these three parameter types.
		new VirtualClassMethodInvoker(callback, "tsbsshSocketAcceptEventCallback", new Class[] {DestructibleObject.class, TElSocket.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHSocketAcceptEvent() {
	}

}
