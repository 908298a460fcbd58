/*
 * Typed event delegate passing a sender and an HTTPS server object, both typed only as
 * DestructibleObject, to a bound handler. It is built the same ways as the client variant and
 * differs only in the callback name.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

/**
 * Fires before the HTTPS server is used to send a message.
 *
 */
public final class TSBSAMLBeforeHTTPSServerUseEvent extends VirtualClassMethodInvoker {
	public TSBSAMLBeforeHTTPSServerUseEvent(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject Sender, DestructibleObject AHTTPS) {
		// The sender and the server object reach the handler in this order.
		this.invokeObjectFunc(new Object[]{Sender, AHTTPS});
	}

	public TSBSAMLBeforeHTTPSServerUseEvent(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBSAMLBeforeHTTPSServerUseEvent(Callback callback) {
		// The name string is what reflection looks up, so renaming the Callback method without
		// changing it breaks the binding.
		new VirtualClassMethodInvoker(callback, "tsbsamlBeforeHTTPSServerUseEventCallback", new Class[]{DestructibleObject.class,DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBSAMLBeforeHTTPSServerUseEvent() {

	}

	public interface Callback {
		void tsbsamlBeforeHTTPSServerUseEventCallback(DestructibleObject Sender, DestructibleObject AHTTPS);
	}
}
