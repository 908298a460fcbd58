/*
 * Typed event delegate passing a sender and an HTTPS client object, both typed only as
 * DestructibleObject, to a bound handler. It can be bound from a MethodRecord, from a named method
 * on an instance, or from a Callback.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

/**
 * Fires before the HTTPS client is used to send a message.
 *
 */
public final class TSBSAMLBeforeHTTPSClientUseEvent extends VirtualClassMethodInvoker {
	public TSBSAMLBeforeHTTPSClientUseEvent(final MethodRecord Method) {
		super(Method);
	}

	public final void invoke(DestructibleObject Sender, DestructibleObject AHTTPS) {
		// The handler receives the same AHTTPS object the caller passed, not a copy.
		this.invokeObjectFunc(new Object[]{Sender, AHTTPS});
	}

	public TSBSAMLBeforeHTTPSClientUseEvent(Object Instance, String MethodName, Class[] ArgTypes) {
		super(Instance, MethodName, ArgTypes);
	}

	public TSBSAMLBeforeHTTPSClientUseEvent(Callback callback) {
		// Resolves the Callback method reflectively by name and two DestructibleObject parameter
		// types, then copies the record into method.
		new VirtualClassMethodInvoker(callback, "tsbsamlBeforeHTTPSClientUseEventCallback", new Class[]{DestructibleObject.class,DestructibleObject.class}).method.fpcDeepCopy(method);
	}

	public TSBSAMLBeforeHTTPSClientUseEvent() {

	}

	public interface Callback {
		void tsbsamlBeforeHTTPSClientUseEventCallback(DestructibleObject Sender, DestructibleObject AHTTPS);
	}
}
