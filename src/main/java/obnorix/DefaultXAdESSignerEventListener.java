/*
 * Implements XAdESSignerEventListener with empty handlers, so every event delivered here is
 * ignored and its event object comes back unchanged. Subclasses override only the handlers they
 * need and inherit the no-ops for the rest.
 */
package obnorix;

public class DefaultXAdESSignerEventListener implements XAdESSignerEventListener {

	/**
	 * Names beginning with TLS keep their capitals, so an override must match the case exactly or
	 * it becomes an unrelated method.
	 */
	public void TLSCertNeeded(XAdESSignerTLSCertNeededEvent e) {}

	public void TLSCertValidate(XAdESSignerTLSCertValidateEvent e) {}

	public void TLSEstablished(XAdESSignerTLSEstablishedEvent e) {}

	public void TLSHandshake(XAdESSignerTLSHandshakeEvent e) {}

	public void TLSShutdown(XAdESSignerTLSShutdownEvent e) {}

	public void chainElementDownload(XAdESSignerChainElementDownloadEvent e) {}

	public void chainElementNeeded(XAdESSignerChainElementNeededEvent e) {}

	public void chainElementStore(XAdESSignerChainElementStoreEvent e) {}

	public void chainValidated(XAdESSignerChainValidatedEvent e) {}

	public void chainValidationProgress(XAdESSignerChainValidationProgressEvent e) {}

	public void documentLoaded(XAdESSignerDocumentLoadedEvent e) {}

	public void error(XAdESSignerErrorEvent e) {}

	public void externalSign(XAdESSignerExternalSignEvent e) {}

	/**
	 * formatElement and formatText return without touching e, so whatever the event held on entry
	 * is what it holds on return.
	 */
	public void formatElement(XAdESSignerFormatElementEvent e) {}

	public void formatText(XAdESSignerFormatTextEvent e) {}

	public void notification(XAdESSignerNotificationEvent e) {}

	public void referenceValidated(XAdESSignerReferenceValidatedEvent e) {}

	public void resolveReference(XAdESSignerResolveReferenceEvent e) {}

	public void signatureFound(XAdESSignerSignatureFoundEvent e) {}

	public void signatureValidated(XAdESSignerSignatureValidatedEvent e) {}

	public void supercoreIntercept(XAdESSignerSupercoreInterceptEvent e) {}

	public void timestampFound(XAdESSignerTimestampFoundEvent e) {}

	public void timestampRequest(XAdESSignerTimestampRequestEvent e) {}

	public void timestampValidated(XAdESSignerTimestampValidatedEvent e) {}

}
