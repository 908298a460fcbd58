/*
 * Wraps a window-size callback that takes the sender and four ints in a MethodPointer. invoke
 * forwards columns, rows, pixelWidth and pixelHeight.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHWindowChangedEvent extends MethodPointer {
	public TSSHWindowChangedEvent() {
		super();
	}

	public TSSHWindowChangedEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHWindowChangedEvent(final Callback callback) {
		// All four trailing entries are int.class, so the types alone cannot catch a swapped
		// order.
		new MethodPointer(callback, "tsshWindowChangedEventCallback", new Class[]{EventSender.class, int.class, int.class, int.class, int.class}).method.fpcDeepCopy(method);
	}
	public TSSHWindowChangedEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final int columns, final int rows, final int pixelWidth, final int pixelHeight) {
		// The four ints are autoboxed in the order columns, rows, pixelWidth, pixelHeight. For
		// example, 80 and 24 arrive as columns 80 and rows 24 only if the caller passes them in
		// that order.
		invokeObjectFunc(new Object[]{sender, columns, rows, pixelWidth, pixelHeight});
	}

	public interface Callback {
		void tsshWindowChangedEventCallback(final EventSender sender, final int columns, final int rows, final int pixelWidth, final int pixelHeight);
	}
}
