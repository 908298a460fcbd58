/*
 * Typed event delegate that forwards a sender and a short state value to a bound handler method
 * through invokeObjectFunc. It can be bound from a MethodRecord, from an instance with a method
 * name and parameter types, or from a Callback implementation.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

/**
 * Occurs when the HTTPS client changes its state.
 *
 */
public final class TSBHTTPSAMLStateChanged extends VirtualClassMethodInvoker {
	public TSBHTTPSAMLStateChanged(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject Sender, short State) {
		// State is autoboxed to a Short inside the argument array.
		this.invokeObjectFunc(new Object[]{Sender, State});
	}

	public TSBHTTPSAMLStateChanged(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBHTTPSAMLStateChanged(Callback callback) {
		// The name string must match the Callback method, because the lookup uses the name and the
		// parameter types sender and short.
		new VirtualClassMethodInvoker(callback, "tsbhttpsamlStateChangedCallback", new Class[]{DestructibleObject.class,short.class}).method.fpcDeepCopy(method);
	}

	public TSBHTTPSAMLStateChanged() {

	}

	public interface Callback {
		void tsbhttpsamlStateChangedCallback(DestructibleObject Sender, short State);
	}
}
