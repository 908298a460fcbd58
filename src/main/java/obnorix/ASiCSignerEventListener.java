/*
 * Callback contract for a signer's events: each of its 21 methods takes its own event class, and
 * every one of those classes exposes its data as public mutable fields. As a plain interface with
 * no default methods, it requires an implementer to supply all 21 methods, even for events it
 * ignores. ASiCVerifierEventListener mirrors it without externalSign and timestampRequest.
 */
package obnorix;

import java.util.EventListener;

public interface ASiCSignerEventListener extends EventListener {


	public void chainElementDownload(ASiCSignerChainElementDownloadEvent e);


	public void chainElementNeeded(ASiCSignerChainElementNeededEvent e);


	public void chainElementStore(ASiCSignerChainElementStoreEvent e);


	public void chainValidated(ASiCSignerChainValidatedEvent e);


	public void chainValidationProgress(ASiCSignerChainValidationProgressEvent e);


	public void containerLoaded(ASiCSignerContainerLoadedEvent e);


	public void error(ASiCSignerErrorEvent e);


	public void externalSign(ASiCSignerExternalSignEvent e);


	public void fileExtractionStart(ASiCSignerFileExtractionStartEvent e);


	public void notification(ASiCSignerNotificationEvent e);


	public void signatureFound(ASiCSignerSignatureFoundEvent e);


	public void signatureValidated(ASiCSignerSignatureValidatedEvent e);


	public void supercoreIntercept(ASiCSignerSupercoreInterceptEvent e);


	public void timestampFound(ASiCSignerTimestampFoundEvent e);


	public void timestampRequest(ASiCSignerTimestampRequestEvent e);


	public void timestampValidated(ASiCSignerTimestampValidatedEvent e);


	public void TLSCertNeeded(ASiCSignerTLSCertNeededEvent e);


	public void TLSCertValidate(ASiCSignerTLSCertValidateEvent e);


	public void TLSEstablished(ASiCSignerTLSEstablishedEvent e);


	public void TLSHandshake(ASiCSignerTLSHandshakeEvent e);


	public void TLSShutdown(ASiCSignerTLSShutdownEvent e);

}
