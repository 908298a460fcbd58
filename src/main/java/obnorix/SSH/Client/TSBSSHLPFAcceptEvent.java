/*
 * Typed event holder whose handler receives the sender and a socket. Handlers are bound by owner
 * and method name or through the Callback interface.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;

public final class TSBSSHLPFAcceptEvent  extends VirtualClassMethodInvoker {

	public TSBSSHLPFAcceptEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender, TElSocket socket) {
		invokeObjectFunc(new Object[] {sender, socket});
	}

	public interface Callback {
		void tsbsshlpfAcceptEventCallback(DestructibleObject sender, TElSocket socket);
	}

	public TSBSSHLPFAcceptEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHLPFAcceptEvent(Callback callback) {
		// The Callback form binds by deep-copying the method record of a temporary invoker built
		// for the interface method.
		new VirtualClassMethodInvoker(callback, "tsbsshlpfAcceptEventCallback", new Class[] {DestructibleObject.class, TElSocket.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHLPFAcceptEvent() {
	}

}
