/*
 * Wraps an error callback that takes the sender and an int error code in a MethodPointer, and
 * fires it through invoke.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHErrorEvent extends MethodPointer {
	public TSSHErrorEvent() {
		super();
	}

	public TSSHErrorEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHErrorEvent(final Callback callback) {
		// int.class must match the primitive errorCode parameter. The temporary pointer's method
		// goes through fpcDeepCopy with this object's method.
		new MethodPointer(callback, "tsshErrorEventCallback", new Class[]{EventSender.class, int.class}).method.fpcDeepCopy(method);
	}
	public TSSHErrorEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final int errorCode) {
		// errorCode is autoboxed to an Integer when it is placed in the array.
		invokeObjectFunc(new Object[]{sender, errorCode});
	}

	public interface Callback {
		void tsshErrorEventCallback(final EventSender sender, final int errorCode);
	}
}
