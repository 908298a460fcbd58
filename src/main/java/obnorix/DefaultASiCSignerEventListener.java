/*
 * Gives an empty body to each of the 21 ASiCSignerEventListener callbacks, so the class satisfies
 * the full interface and a subclass can override only the events it cares about. Every method
 * returns at once without touching its event, so any writable fields on that event keep whatever
 * values they held before the call.
 */
package obnorix;

/**
 * With no abstract members and no fields, the class can also be instantiated directly as a
 * listener that ignores every event.
 */
public class DefaultASiCSignerEventListener implements ASiCSignerEventListener {

	public void TLSCertNeeded(ASiCSignerTLSCertNeededEvent e) {}
	public void TLSCertValidate(ASiCSignerTLSCertValidateEvent e) {}
	public void TLSEstablished(ASiCSignerTLSEstablishedEvent e) {}
	public void TLSHandshake(ASiCSignerTLSHandshakeEvent e) {}
	public void TLSShutdown(ASiCSignerTLSShutdownEvent e) {}
	public void chainElementDownload(ASiCSignerChainElementDownloadEvent e) {}
	public void chainElementNeeded(ASiCSignerChainElementNeededEvent e) {}
	public void chainElementStore(ASiCSignerChainElementStoreEvent e) {}
	public void chainValidated(ASiCSignerChainValidatedEvent e) {}
	public void chainValidationProgress(ASiCSignerChainValidationProgressEvent e) {}
	public void containerLoaded(ASiCSignerContainerLoadedEvent e) {}
	public void error(ASiCSignerErrorEvent e) {}
	public void externalSign(ASiCSignerExternalSignEvent e) {}
	public void fileExtractionStart(ASiCSignerFileExtractionStartEvent e) {}
	public void notification(ASiCSignerNotificationEvent e) {}
	public void signatureFound(ASiCSignerSignatureFoundEvent e) {}
	public void signatureValidated(ASiCSignerSignatureValidatedEvent e) {}
	public void supercoreIntercept(ASiCSignerSupercoreInterceptEvent e) {}
	public void timestampFound(ASiCSignerTimestampFoundEvent e) {}
	public void timestampRequest(ASiCSignerTimestampRequestEvent e) {}
	public void timestampValidated(ASiCSignerTimestampValidatedEvent e) {}

}
