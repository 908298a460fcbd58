/*
 * Supplies empty bodies for all 18 ASiCVerifierEventListener callbacks, letting a subclass
 * override only the events it needs while the rest are ignored. Each method returns immediately
 * and leaves its event object exactly as it received it.
 */
package obnorix;

/**
 * The class has no abstract members and no state, so it can be used directly as a listener that
 * ignores everything, or extended and selectively overridden.
 */
public class DefaultASiCVerifierEventListener implements ASiCVerifierEventListener {

	public void TLSCertNeeded(ASiCVerifierTLSCertNeededEvent e) {}
	public void TLSCertValidate(ASiCVerifierTLSCertValidateEvent e) {}
	public void TLSEstablished(ASiCVerifierTLSEstablishedEvent e) {}
	public void TLSHandshake(ASiCVerifierTLSHandshakeEvent e) {}
	public void TLSShutdown(ASiCVerifierTLSShutdownEvent e) {}
	public void chainElementDownload(ASiCVerifierChainElementDownloadEvent e) {}
	public void chainElementNeeded(ASiCVerifierChainElementNeededEvent e) {}
	public void chainValidated(ASiCVerifierChainValidatedEvent e) {}
	public void chainValidationProgress(ASiCVerifierChainValidationProgressEvent e) {}
	public void containerLoaded(ASiCVerifierContainerLoadedEvent e) {}
	public void error(ASiCVerifierErrorEvent e) {}
	public void fileExtractionStart(ASiCVerifierFileExtractionStartEvent e) {}
	public void notification(ASiCVerifierNotificationEvent e) {}
	public void signatureFound(ASiCVerifierSignatureFoundEvent e) {}
	public void signatureValidated(ASiCVerifierSignatureValidatedEvent e) {}
	public void supercoreIntercept(ASiCVerifierSupercoreInterceptEvent e) {}
	public void timestampFound(ASiCVerifierTimestampFoundEvent e) {}
	public void timestampValidated(ASiCVerifierTimestampValidatedEvent e) {}

}
