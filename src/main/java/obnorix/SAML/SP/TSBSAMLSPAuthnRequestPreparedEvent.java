package obnorix.SAML.SP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.TSBString;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLEndpoint;

/**
 * The service provider has prepared an AuthnRequest for the single sign-on endpoint; the handler may replace the relay state.
 */
public final class TSBSAMLSPAuthnRequestPreparedEvent extends VirtualClassMethodInvoker {
	public TSBSAMLSPAuthnRequestPreparedEvent() {}

	public TSBSAMLSPAuthnRequestPreparedEvent(Object receiver, String method, Class[] paramTypes) {
		super(receiver, method, paramTypes);
	}

	public final void invoke(DestructibleObject sender, TElSAMLAuthnRequestElement request, TElSAMLEndpoint endpoint, TSBString relayState) {
		invokeObjectFunc(new Object[] { sender, request, endpoint, relayState });
	}
}
