/*
 * Wraps a tunnel request callback that takes the sender, a TElCustomSSHTunnel and a TSBBoolean in
 * a MethodPointer. invoke forwards all three, in order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSSHTunnelRequestEvent extends MethodPointer {
	public TSSHTunnelRequestEvent() {
		super();
	}

	public TSSHTunnelRequestEvent(final Object object, final String methodName, final Class[] paramTypes) {
		super(object, methodName, paramTypes);
	}
	public TSSHTunnelRequestEvent(final Callback callback) {
		// The three Class entries must match tsshTunnelRequestEventCallback: sender, tunnel, then
		// result. fpcDeepCopy is then called on the temporary pointer's method with this object's
		// method.
		new MethodPointer(callback, "tsshTunnelRequestEventCallback", new Class[]{EventSender.class, TElCustomSSHTunnel.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	public TSSHTunnelRequestEvent(final ClassTypeDescriptor descriptor) {
		super(descriptor);
	}

	public final void invoke(final EventSender sender, final TElCustomSSHTunnel tunnel, final TSBBoolean result) {
		invokeObjectFunc(new Object[]{sender, tunnel, result});
	}

	public interface Callback {
		void tsshTunnelRequestEventCallback(final EventSender sender, final TElCustomSSHTunnel tunnel, final TSBBoolean result);
	}
}
