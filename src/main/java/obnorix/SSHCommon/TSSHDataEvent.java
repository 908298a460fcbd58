/*
 * Wraps a callback that receives the sender and a byte array in a MethodPointer, and fires it
 * through invoke.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHDataEvent extends MethodPointer {
	public TSSHDataEvent() {
		super();
	}

	public TSSHDataEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHDataEvent(final Callback callback)
			throws ClassNotFoundException {
		// Class.forName("[B") yields byte[].class. Because the lookup declares the checked
		// ClassNotFoundException, this constructor must declare it too.
		new MethodPointer(callback, "tsshDataEventCallback", new Class[]{EventSender.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	}
	public TSSHDataEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final byte[] data) {
		invokeObjectFunc(new Object[]{sender, data});
	}

	public interface Callback {
		void tsshDataEventCallback(final EventSender sender, final byte[] data);
	}
}
