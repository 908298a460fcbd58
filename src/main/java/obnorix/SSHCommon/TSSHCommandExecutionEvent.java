/*
 * Wraps a command-execution callback in a MethodPointer. invoke forwards the sender, a String and
 * an int as one Object array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHCommandExecutionEvent extends MethodPointer {
	public TSSHCommandExecutionEvent() {
		super();
	}

	public TSSHCommandExecutionEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHCommandExecutionEvent(final Callback callback) {
		// The Class array lists int.class rather than Integer.class, so it must keep matching the
		// primitive parameter of the Callback method.
		new MethodPointer(callback, "tsshCommandExecutionEventCallback", new Class[]{EventSender.class, String.class, int.class}).method.fpcDeepCopy(method);
	}
	public TSSHCommandExecutionEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final String s, final int i) {
		// Here i is boxed to an Integer inside the array.
		invokeObjectFunc(new Object[]{sender, s, i});
	}

	public interface Callback {
		void tsshCommandExecutionEventCallback(final EventSender sender, final String s, final int i);
	}
}
