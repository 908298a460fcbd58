/*
 * Carries the logout-completed notification to a handler bound by receiver, method name and
 * parameter types.
 */
package obnorix.SAML.SP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * The service provider has logged the named subject out.
 */
public final class TSBSAMLSPLogoutCompletedEvent extends VirtualClassMethodInvoker {
	public TSBSAMLSPLogoutCompletedEvent() {}

	public TSBSAMLSPLogoutCompletedEvent(Object receiver, String method, Class[] paramTypes) {
		super(receiver, method, paramTypes);
	}

	public final void invoke(DestructibleObject sender, String nameID, String relayState) {
		// The handler receives the three arguments in this order: sender, nameID, relayState.
		invokeObjectFunc(new Object[] { sender, nameID, relayState });
	}
}
