/*
 * Gives SOAPClientEventListener an empty body for each callback, so an instance ignores every
 * event. Extend it and override only what you need; with no fields, it holds no state and imposes
 * no call order.
 */
package obnorix;

public class DefaultSOAPClientEventListener implements SOAPClientEventListener {
	/**
	 * Leaves e untouched and returns immediately.
	 */
	public void TLSCertNeeded(SOAPClientTLSCertNeededEvent e) {
	}
	public void TLSCertValidate(SOAPClientTLSCertValidateEvent e) {
	}
	public void TLSEstablished(SOAPClientTLSEstablishedEvent e) {
	}
	public void TLSHandshake(SOAPClientTLSHandshakeEvent e) {
	}
	public void TLSPSK(SOAPClientTLSPSKEvent e) {
	}
	public void TLSShutdown(SOAPClientTLSShutdownEvent e) {
	}
	public void beforeReceiveAttachment(SOAPClientBeforeReceiveAttachmentEvent e) {
	}
	public void beforeSendAttachment(SOAPClientBeforeSendAttachmentEvent e) {
	}
	public void cookie(SOAPClientCookieEvent e) {
	}
	public void documentBegin(SOAPClientDocumentBeginEvent e) {
	}
	public void documentEnd(SOAPClientDocumentEndEvent e) {
	}
	/**
	 * Does nothing, so an override can replace it without calling super.
	 */
	public void error(SOAPClientErrorEvent e) {
	}
	public void externalSign(SOAPClientExternalSignEvent e) {
	}
	public void headersPrepared(SOAPClientHeadersPreparedEvent e) {
	}
	public void headersReceived(SOAPClientHeadersReceivedEvent e) {
	}
	public void notification(SOAPClientNotificationEvent e) {
	}
	public void progress(SOAPClientProgressEvent e) {
	}
	public void redirection(SOAPClientRedirectionEvent e) {
	}
	/**
	 * Override with exactly this parameter type, or the new method only overloads it and this
	 * empty one still runs.
	 */
	public void supercoreIntercept(SOAPClientSupercoreInterceptEvent e) {
	}	
}
