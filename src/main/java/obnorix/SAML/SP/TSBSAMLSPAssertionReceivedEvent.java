/*
 * Carries the assertion-received notification from the service provider to a handler bound by
 * receiver, method name and parameter types.
 */
package obnorix.SAML.SP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.TSBInteger;
import obnorix.SAML.TElSAMLAssertionElement;

/**
 * An assertion has arrived at the service provider; the handler answers through action (3 rejects it).
 */
public final class TSBSAMLSPAssertionReceivedEvent extends VirtualClassMethodInvoker {
	public TSBSAMLSPAssertionReceivedEvent() {}

	public TSBSAMLSPAssertionReceivedEvent(Object receiver, String method, Class[] paramTypes) {
		super(receiver, method, paramTypes);
	}

	public final void invoke(DestructibleObject sender, boolean decrypted, boolean signed, TElSAMLAssertionElement assertion, String relayState, TSBInteger action) {
		// Arguments are boxed in parameter order, so a bound handler's paramTypes must list these
		// six types in this same order.
		invokeObjectFunc(new Object[] { sender, decrypted, signed, assertion, relayState, action });
	}
}
