/*
 * Typed event holder for notifications about one forwarded connection. invoke passes the sender
 * and the connection to the bound handler.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHConnectionEvent  extends VirtualClassMethodInvoker {

	public TSBSSHConnectionEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender, TElSSHForwardedConnection connection) {
		invokeObjectFunc(new Object[] {sender, connection});
	}

	public interface Callback {
		void tsbsshConnectionEventCallback(DestructibleObject sender, TElSSHForwardedConnection connection);
	}

	public TSBSSHConnectionEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHConnectionEvent(Callback callback) {
		// The Callback form binds by deep-copying the method record of a temporary invoker built
		// for the interface method.
		new VirtualClassMethodInvoker(callback, "tsbsshConnectionEventCallback", new Class[] {DestructibleObject.class, TElSSHForwardedConnection.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHConnectionEvent() {
	}

}
