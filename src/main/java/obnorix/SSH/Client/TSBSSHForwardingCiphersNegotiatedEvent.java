/*
 * Typed event holder for the notification that forwarding ciphers were negotiated. invoke passes
 * only the sender to the bound handler.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHForwardingCiphersNegotiatedEvent  extends VirtualClassMethodInvoker {

	public TSBSSHForwardingCiphersNegotiatedEvent(MethodRecord method) {
		super(method);
	}

	public final void invoke(DestructibleObject sender) {
		invokeObjectFunc(new Object[] {sender});
	}

	public interface Callback {
		void tsbsshForwardingCiphersNegotiatedEventCallback(DestructibleObject sender);
	}

	public TSBSSHForwardingCiphersNegotiatedEvent(Object owner, String methodName, Class<?>[] argumentTypes) {
		super(owner, methodName, argumentTypes);
	}

	public TSBSSHForwardingCiphersNegotiatedEvent(Callback callback) {
		// The Callback form binds by deep-copying the method record of a temporary invoker built
		// for the interface method.
		new VirtualClassMethodInvoker(callback, "tsbsshForwardingCiphersNegotiatedEventCallback", new Class[] {DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBSSHForwardingCiphersNegotiatedEvent() {
	}

}
