/*
 * Wraps a receive callback in a MethodPointer. invoke forwards the sender, a byte array, an int
 * and a TSBInteger to invokeObjectFunc as one array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSSHReceiveEvent extends MethodPointer {
	public TSSHReceiveEvent() {
		super();
	}

	public TSSHReceiveEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHReceiveEvent(final Callback callback)
			throws ClassNotFoundException {
		// Class.forName("[B") resolves to byte[].class, which forces the checked
		// ClassNotFoundException onto this constructor. int.class matches the primitive third
		// parameter.
		new MethodPointer(callback, "tsshReceiveEventCallback", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}).method.fpcDeepCopy(method);
	}
	public TSSHReceiveEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final byte[] sourceBuffer, final int i, final TSBInteger tsbInteger) {
		// Here i is autoboxed to an Integer, while sourceBuffer and tsbInteger are placed in the
		// array as the same references.
		invokeObjectFunc(new Object[]{sender, sourceBuffer, i, tsbInteger});
	}

	public interface Callback {
		void tsshReceiveEventCallback(final EventSender sender, final byte[] sourceBuffer, final int i, final TSBInteger tsbInteger);
	}
}
