/*
 * Typed event holder for the hook that runs before an SSH client connects, receiving the sender,
 * the client and its socket. Handlers are bound either by owner and method name or through the
 * Callback interface.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;

public final class TSBSSHBeforeConnectingEvent  extends VirtualClassMethodInvoker {

	public TSBSSHBeforeConnectingEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender, TElSSHClient client, TElSocket socket) {
		invokeObjectFunc(new Object[] {sender, client, socket});
	}

	public interface Callback {
		void tsbsshBeforeConnectingEventCallback(DestructibleObject sender, obnorix.SSH.Client.TElSSHClient client, TElSocket socket);
	}

	public TSBSSHBeforeConnectingEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHBeforeConnectingEvent(Callback callback) {
		// The Callback form builds a temporary invoker for the interface method and deep-copies
		// its method record into this instance's own.
		new VirtualClassMethodInvoker(callback, "tsbsshBeforeConnectingEventCallback", new Class[] {DestructibleObject.class, obnorix.SSH.Client.TElSSHClient.class, TElSocket.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHBeforeConnectingEvent() {
	}

}
