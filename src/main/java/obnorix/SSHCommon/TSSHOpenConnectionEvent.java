/*
 * Wraps a callback that takes only the sender in a MethodPointer, and fires it through invoke.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHOpenConnectionEvent extends MethodPointer {
	public TSSHOpenConnectionEvent() {
		super();
	}

	public TSSHOpenConnectionEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHOpenConnectionEvent(final Callback callback) {
		// The single Class entry must stay in step with tsshOpenConnectionEventCallback. The
		// temporary pointer's method then goes through fpcDeepCopy with this object's method.
		new MethodPointer(callback, "tsshOpenConnectionEventCallback", new Class[]{EventSender.class}).method.fpcDeepCopy(method);
	}
	public TSSHOpenConnectionEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender) {
		invokeObjectFunc(new Object[]{sender});
	}

	public interface Callback {
		void tsshOpenConnectionEventCallback(final EventSender sender);
	}
}
