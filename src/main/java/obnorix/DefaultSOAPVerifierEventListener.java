/*
 * Supplies an empty body for each handler that SOAPVerifierEventListener requires, so any event
 * handed to it is ignored and its event object is left exactly as the caller passed it.
 */
package obnorix;

/**
 * With no fields, an instance carries nothing from one call to the next; subclass it and override
 * only the events of interest.
 */
public class DefaultSOAPVerifierEventListener implements SOAPVerifierEventListener {

	public void TLSCertNeeded(SOAPVerifierTLSCertNeededEvent e) {}

	public void TLSCertValidate(SOAPVerifierTLSCertValidateEvent e) {}

	public void TLSEstablished(SOAPVerifierTLSEstablishedEvent e) {}

	public void TLSHandshake(SOAPVerifierTLSHandshakeEvent e) {}

	public void TLSShutdown(SOAPVerifierTLSShutdownEvent e) {}

	public void chainElementDownload(SOAPVerifierChainElementDownloadEvent e) {}

	public void chainElementNeeded(SOAPVerifierChainElementNeededEvent e) {}

	public void chainElementStore(SOAPVerifierChainElementStoreEvent e) {}

	public void chainValidated(SOAPVerifierChainValidatedEvent e) {}

	public void chainValidationProgress(SOAPVerifierChainValidationProgressEvent e) {}

	public void error(SOAPVerifierErrorEvent e) {}

	public void messageLoaded(SOAPVerifierMessageLoadedEvent e) {}

	public void notification(SOAPVerifierNotificationEvent e) {}

	public void referenceValidated(SOAPVerifierReferenceValidatedEvent e) {}

	public void resolveReference(SOAPVerifierResolveReferenceEvent e) {}

	public void signatureFound(SOAPVerifierSignatureFoundEvent e) {}

	public void signatureValidated(SOAPVerifierSignatureValidatedEvent e) {}

	public void supercoreIntercept(SOAPVerifierSupercoreInterceptEvent e) {}

	public void timestampFound(SOAPVerifierTimestampFoundEvent e) {}

	public void timestampValidated(SOAPVerifierTimestampValidatedEvent e) {}

}
