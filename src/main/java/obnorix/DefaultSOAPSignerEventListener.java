/*
 * Provides SOAPSignerEventListener with an empty body for every callback, so an instance receives
 * each event and does nothing with it. A subclass can override only selected callbacks and inherit
 * no-ops for the rest. No fields are declared, so there is no shared state and no required order
 * of calls.
 */
package obnorix;

public class DefaultSOAPSignerEventListener implements SOAPSignerEventListener {
	/**
	 * e is never read, so a null argument causes no exception.
	 */
	public void TLSCertNeeded(SOAPSignerTLSCertNeededEvent e) {
	}
	public void TLSCertValidate(SOAPSignerTLSCertValidateEvent e) {
	}
	public void TLSEstablished(SOAPSignerTLSEstablishedEvent e) {
	}
	public void TLSHandshake(SOAPSignerTLSHandshakeEvent e) {
	}
	public void TLSShutdown(SOAPSignerTLSShutdownEvent e) {
	}
	public void chainElementDownload(SOAPSignerChainElementDownloadEvent e) {
	}
	public void chainElementNeeded(SOAPSignerChainElementNeededEvent e) {
	}
	public void chainElementStore(SOAPSignerChainElementStoreEvent e) {
	}
	public void chainValidated(SOAPSignerChainValidatedEvent e) {
	}
	public void chainValidationProgress(SOAPSignerChainValidationProgressEvent e) {
	}
	/**
	 * Empty, so whatever this event reports is dropped unless an override handles it.
	 */
	public void error(SOAPSignerErrorEvent e) {
	}
	public void externalSign(SOAPSignerExternalSignEvent e) {
	}
	public void formatElement(SOAPSignerFormatElementEvent e) {
	}
	public void formatText(SOAPSignerFormatTextEvent e) {
	}
	public void messageLoaded(SOAPSignerMessageLoadedEvent e) {
	}
	public void notification(SOAPSignerNotificationEvent e) {
	}
	public void referenceValidated(SOAPSignerReferenceValidatedEvent e) {
	}
	public void resolveReference(SOAPSignerResolveReferenceEvent e) {
	}
	public void signatureFound(SOAPSignerSignatureFoundEvent e) {
	}
	public void signatureValidated(SOAPSignerSignatureValidatedEvent e) {
	}
	public void supercoreIntercept(SOAPSignerSupercoreInterceptEvent e) {
	}
	public void timestampFound(SOAPSignerTimestampFoundEvent e) {
	}
	public void timestampRequest(SOAPSignerTimestampRequestEvent e) {
	}
	/**
	 * Declares no checked exceptions, so overrides cannot throw any.
	 */
	public void timestampValidated(SOAPSignerTimestampValidatedEvent e) {
	}	
}
