/*
 * Callback interface with one method per client event type, each taking its matching event object.
 * An implementer must define all twelve methods. The events expose public fields, so a handler can
 * both read them and write values back into the same object.
 */
package obnorix;

import java.util.EventListener;

public interface KMIPClientEventListener extends EventListener
{
	public void TLSCertNeeded(KMIPClientTLSCertNeededEvent e);
	public void TLSCertValidate(KMIPClientTLSCertValidateEvent e);
	public void TLSEstablished(KMIPClientTLSEstablishedEvent e);
	public void TLSHandshake(KMIPClientTLSHandshakeEvent e);
	public void TLSPSK(KMIPClientTLSPSKEvent e);
	public void TLSShutdown(KMIPClientTLSShutdownEvent e);
	public void error(KMIPClientErrorEvent e);
	public void externalSign(KMIPClientExternalSignEvent e);
	public void notification(KMIPClientNotificationEvent e);
	public void request(KMIPClientRequestEvent e);
	public void response(KMIPClientResponseEvent e);
	public void supercoreIntercept(KMIPClientSupercoreInterceptEvent e);
}
