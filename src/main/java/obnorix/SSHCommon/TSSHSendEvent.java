/*
 * Wraps a send callback that takes the sender and a byte array in a MethodPointer, and fires it
 * through invoke.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHSendEvent extends MethodPointer {
	public TSSHSendEvent() {
		super();
	}

	public TSSHSendEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHSendEvent(final Callback callback)
			throws ClassNotFoundException {
		// The byte[] parameter type comes from Class.forName("[B"), which is why this constructor
		// declares ClassNotFoundException.
		new MethodPointer(callback, "tsshSendEventCallback", new Class[]{EventSender.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	}
	public TSSHSendEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final byte[] data) {
		invokeObjectFunc(new Object[]{sender, data});
	}

	public interface Callback {
		void tsshSendEventCallback(final EventSender sender, final byte[] data);
	}
}
