/*
 * Wraps a tunnel callback that takes the sender and a TElSSHTunnelConnection in a MethodPointer.
 * invoke forwards both, in that order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TTunnelEvent extends MethodPointer {
	public TTunnelEvent() {
		super();
	}

	public TTunnelEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TTunnelEvent(final Callback callback) {
		// Binds tTunnelEventCallback, which starts with a lower-case t, by name and by two
		// parameter types. It then calls fpcDeepCopy on the temporary pointer's method with this
		// object's method.
		new MethodPointer(callback, "tTunnelEventCallback", new Class[]{EventSender.class, TElSSHTunnelConnection.class}).method.fpcDeepCopy(method);
	}
	public TTunnelEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TElSSHTunnelConnection connection) {
		invokeObjectFunc(new Object[]{sender, connection});
	}

	public interface Callback {
		void tTunnelEventCallback(final EventSender sender, final TElSSHTunnelConnection connection);
	}
}
