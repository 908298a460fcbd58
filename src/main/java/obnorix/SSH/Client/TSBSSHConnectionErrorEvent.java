/*
 * Typed event holder for reporting an error on a forwarded connection. invoke passes the sender,
 * the connection and the error code, boxed, to the bound handler.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHConnectionErrorEvent  extends VirtualClassMethodInvoker {

	public TSBSSHConnectionErrorEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender, TElSSHForwardedConnection connection, int errorCode) {
		invokeObjectFunc(new Object[] {sender, connection, errorCode});
	}

	public interface Callback {
		void tsbsshConnectionErrorEventCallback(DestructibleObject sender, TElSSHForwardedConnection connection, int errorCode);
	}

	public TSBSSHConnectionErrorEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHConnectionErrorEvent(Callback callback) {
		// The Callback form binds by deep-copying the method record of a temporary invoker built
		// for the interface method with the matching parameter types.
		new VirtualClassMethodInvoker(callback, "tsbsshConnectionErrorEventCallback", new Class[] {DestructibleObject.class, TElSSHForwardedConnection.class, int.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHConnectionErrorEvent() {
	}

}
