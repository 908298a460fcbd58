/*
 * Wraps a channel-close callback in a MethodPointer. invoke passes the sender and the
 * TSSHCloseType to invokeObjectFunc, in that order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHChannelCloseEvent extends MethodPointer {
	public TSSHChannelCloseEvent() {
		super();
	}

	public TSSHChannelCloseEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHChannelCloseEvent(final Callback callback) {
		// Binds tsshChannelCloseEventCallback on a temporary pointer using its two parameter
		// types, then calls fpcDeepCopy on that pointer's method with this object's method.
		new MethodPointer(callback, "tsshChannelCloseEventCallback", new Class[]{EventSender.class, TSSHCloseType.class}).method.fpcDeepCopy(method);
	}
	public TSSHChannelCloseEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TSSHCloseType closeType) {
		invokeObjectFunc(new Object[]{sender, closeType});
	}

	public interface Callback {
		void tsshChannelCloseEventCallback(final EventSender sender, final TSSHCloseType closeType);
	}
}
