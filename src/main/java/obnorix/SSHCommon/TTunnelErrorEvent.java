package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TTunnelErrorEvent extends MethodPointer {
	public TTunnelErrorEvent() {
		super();
	}

	public TTunnelErrorEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TTunnelErrorEvent(final Callback callback) {
		// Both EventSender entries have the same type, so only their positions, first and third,
		// tell sender and connection apart.
		new MethodPointer(callback, "tTunnelErrorEventCallback", new Class[]{EventSender.class, int.class, EventSender.class}).method.fpcDeepCopy(method);
	}
	public TTunnelErrorEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final int errorCode, final EventSender connection) {
		// errorCode is boxed to an Integer, and connection must come last to match the Callback
		// signature.
		invokeObjectFunc(new Object[]{sender, errorCode, connection});
	}

	public interface Callback {
		void tTunnelErrorEventCallback(final EventSender sender, final int errorCode, final EventSender connection);
	}
}
