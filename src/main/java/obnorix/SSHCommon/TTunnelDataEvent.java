/*
 * Wraps a tunnel data callback that takes the sender, a TElSSHTunnelConnection and a byte array in
 * a MethodPointer. invoke forwards all three.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TTunnelDataEvent extends MethodPointer {
	public TTunnelDataEvent() {
		super();
	}

	public TTunnelDataEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TTunnelDataEvent(final Callback callback)
			throws ClassNotFoundException {
		// The byte[] type is looked up with Class.forName("[B"), so this constructor declares
		// ClassNotFoundException. The connection type sits second, as it does in the Callback
		// method.
		new MethodPointer(callback, "tTunnelDataEventCallback", new Class[]{EventSender.class, TElSSHTunnelConnection.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	}
	public TTunnelDataEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TElSSHTunnelConnection connection, final byte[] data) {
		invokeObjectFunc(new Object[]{sender, connection, data});
	}

	public interface Callback {
		void tTunnelDataEventCallback(final EventSender sender, final TElSSHTunnelConnection connection, final byte[] data);
	}
}
