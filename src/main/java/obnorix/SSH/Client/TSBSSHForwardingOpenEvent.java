/*
 * Typed event holder for the forwarding open notification. invoke passes only the sender to the
 * bound handler.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHForwardingOpenEvent  extends VirtualClassMethodInvoker {

	public TSBSSHForwardingOpenEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender) {
		invokeObjectFunc(new Object[] {sender});
	}

	public interface Callback {
		void tsbsshForwardingOpenEventCallback(DestructibleObject sender);
	}

	public TSBSSHForwardingOpenEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHForwardingOpenEvent(Callback callback) {
		// The Callback form binds by deep-copying the method record of a temporary invoker built
		// for the interface method.
		new VirtualClassMethodInvoker(callback, "tsbsshForwardingOpenEventCallback", new Class[] {DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHForwardingOpenEvent() {
	}

}
