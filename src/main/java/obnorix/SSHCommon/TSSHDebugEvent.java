/*
 * Wraps a callback that takes the sender and a String message in a MethodPointer. invoke forwards
 * both to invokeObjectFunc.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHDebugEvent extends MethodPointer {
	public TSSHDebugEvent() {
		super();
	}

	public TSSHDebugEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHDebugEvent(final Callback callback) {
		// The method name and the Class array must stay identical to the Callback signature.
		// fpcDeepCopy is then called on the temporary pointer's method with this object's method.
		new MethodPointer(callback, "tsshDebugEventCallback", new Class[]{EventSender.class, String.class}).method.fpcDeepCopy(method);
	}
	public TSSHDebugEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final String message) {
		invokeObjectFunc(new Object[]{sender, message});
	}

	public interface Callback {
		void tsshDebugEventCallback(final EventSender sender, final String message);
	}
}
