/*
 * Wraps a callback that takes only the sender in a MethodPointer, and fires it through invoke.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHCloseConnectionEvent extends MethodPointer {
	public TSSHCloseConnectionEvent() {
		super();
	}

	public TSSHCloseConnectionEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHCloseConnectionEvent(final Callback callback) {
		// The one-element Class array must stay in step with the signature of
		// tsshCloseConnectionEventCallback. The temporary pointer's method then goes through
		// fpcDeepCopy with this object's method.
		new MethodPointer(callback, "tsshCloseConnectionEventCallback", new Class[]{EventSender.class}).method.fpcDeepCopy(method);
	}
	public TSSHCloseConnectionEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender) {
		invokeObjectFunc(new Object[]{sender});
	}

	public interface Callback {
		void tsshCloseConnectionEventCallback(final EventSender sender);
	}
}
