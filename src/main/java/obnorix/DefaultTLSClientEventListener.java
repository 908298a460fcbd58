/*
 * Implements TLSClientEventListener with empty handlers, so each TLS client event handed in is
 * ignored and its event object is returned untouched.
 */
package obnorix;

public class DefaultTLSClientEventListener implements TLSClientEventListener {

	public void TLSCertNeeded(TLSClientTLSCertNeededEvent e) {}

	public void TLSCertValidate(TLSClientTLSCertValidateEvent e) {}

	public void TLSEstablished(TLSClientTLSEstablishedEvent e) {}

	public void TLSHandshake(TLSClientTLSHandshakeEvent e) {}

	public void TLSPSK(TLSClientTLSPSKEvent e) {}

	public void TLSShutdown(TLSClientTLSShutdownEvent e) {}

	/**
	 * The parameter is never read, so even a null event passes through without an exception.
	 */
	public void error(TLSClientErrorEvent e) {}

	public void externalSign(TLSClientExternalSignEvent e) {}

	public void notification(TLSClientNotificationEvent e) {}

	public void supercoreIntercept(TLSClientSupercoreInterceptEvent e) {}

}
