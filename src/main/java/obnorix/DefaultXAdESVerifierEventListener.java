/*
 * Implements XAdESVerifierEventListener with empty handlers, so every event passed in is ignored
 * and its object left as received; subclasses override only what they need.
 */
package obnorix;

/**
 * Holds no fields, so an instance carries no state from one call to the next.
 */
public class DefaultXAdESVerifierEventListener implements XAdESVerifierEventListener {

	public void TLSCertNeeded(XAdESVerifierTLSCertNeededEvent e) {}

	public void TLSCertValidate(XAdESVerifierTLSCertValidateEvent e) {}

	public void TLSEstablished(XAdESVerifierTLSEstablishedEvent e) {}

	public void TLSHandshake(XAdESVerifierTLSHandshakeEvent e) {}

	public void TLSShutdown(XAdESVerifierTLSShutdownEvent e) {}

	public void chainElementDownload(XAdESVerifierChainElementDownloadEvent e) {}

	public void chainElementNeeded(XAdESVerifierChainElementNeededEvent e) {}

	public void chainElementStore(XAdESVerifierChainElementStoreEvent e) {}

	public void chainValidated(XAdESVerifierChainValidatedEvent e) {}

	public void chainValidationProgress(XAdESVerifierChainValidationProgressEvent e) {}

	public void documentLoaded(XAdESVerifierDocumentLoadedEvent e) {}

	public void error(XAdESVerifierErrorEvent e) {}

	public void notification(XAdESVerifierNotificationEvent e) {}

	public void referenceValidated(XAdESVerifierReferenceValidatedEvent e) {}

	public void resolveReference(XAdESVerifierResolveReferenceEvent e) {}

	public void signatureFound(XAdESVerifierSignatureFoundEvent e) {}

	public void signatureValidated(XAdESVerifierSignatureValidatedEvent e) {}

	public void supercoreIntercept(XAdESVerifierSupercoreInterceptEvent e) {}

	public void timestampFound(XAdESVerifierTimestampFoundEvent e) {}

	/**
	 * None of these handlers declares a checked exception, so overrides cannot throw one; and
	 * since e is never read, a null argument passes without error.
	 */
	public void timestampValidated(XAdESVerifierTimestampValidatedEvent e) {}

}
