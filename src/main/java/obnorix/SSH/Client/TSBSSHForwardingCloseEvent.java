/*
 * Typed event holder for the forwarding close notification. invoke passes only the sender to the
 * bound handler.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHForwardingCloseEvent  extends VirtualClassMethodInvoker {

	public TSBSSHForwardingCloseEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender) {
		invokeObjectFunc(new Object[] {sender});
	}

	public interface Callback {
		void tsbsshForwardingCloseEventCallback(DestructibleObject sender);
	}

	public TSBSSHForwardingCloseEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHForwardingCloseEvent(Callback callback) {
		// The Callback form binds by deep-copying the method record of a temporary invoker built
		// for the interface method.
		new VirtualClassMethodInvoker(callback, "tsbsshForwardingCloseEventCallback", new Class[] {DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHForwardingCloseEvent() {
	}

}
