/*
 * Implements WebDAVClientEventListener with empty handlers, so each WebDAV client event delivered
 * here is ignored and left unchanged.
 */
package obnorix;

public class DefaultWebDAVClientEventListener implements WebDAVClientEventListener {

	public void TLSCertNeeded(WebDAVClientTLSCertNeededEvent e) {}

	public void TLSCertValidate(WebDAVClientTLSCertValidateEvent e) {}

	public void TLSEstablished(WebDAVClientTLSEstablishedEvent e) {}

	public void TLSHandshake(WebDAVClientTLSHandshakeEvent e) {}

	public void TLSPSK(WebDAVClientTLSPSKEvent e) {}

	public void TLSShutdown(WebDAVClientTLSShutdownEvent e) {}

	public void error(WebDAVClientErrorEvent e) {}

	public void externalSign(WebDAVClientExternalSignEvent e) {}

	public void listEntry(WebDAVClientListEntryEvent e) {}

	public void notification(WebDAVClientNotificationEvent e) {}

	/**
	 * operationError is separate from error, so a subclass that wants to see both kinds must
	 * override both; overriding one leaves the other a no-op.
	 */
	public void operationError(WebDAVClientOperationErrorEvent e) {}

	public void progress(WebDAVClientProgressEvent e) {}

	public void supercoreIntercept(WebDAVClientSupercoreInterceptEvent e) {}

}
