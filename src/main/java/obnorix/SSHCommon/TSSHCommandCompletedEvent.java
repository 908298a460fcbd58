/*
 * Wraps a command-completed callback in a MethodPointer. invoke forwards a sender, a String, an
 * int and two more Strings to invokeObjectFunc as one array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHCommandCompletedEvent extends MethodPointer {
	public TSSHCommandCompletedEvent() {
		super();
	}

	public TSSHCommandCompletedEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHCommandCompletedEvent(final Callback callback) {
		// The parameter order sender, String, int, String, String must match both the Callback
		// method and the array that invoke builds.
		new MethodPointer(callback, "tsshCommandCompletedEventCallback", new Class[]{EventSender.class, String.class, int.class, String.class, String.class}).method.fpcDeepCopy(method);
	}
	public TSSHCommandCompletedEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final String s, final int i, final String s1, final String s2) {
		// The int is autoboxed to an Integer when it is stored in the Object array.
		invokeObjectFunc(new Object[]{sender, s, i, s1, s2});
	}

	public interface Callback {
		void tsshCommandCompletedEventCallback(final EventSender sender, final String s, final int i, final String s1, final String s2);
	}
}
