/*
 * Callback contract for a verifier's events, with 19 methods that each take their own event class;
 * it matches the signer listener except that it has no externalSign or timestampRequest callback.
 * Because it is a plain interface, any implementer must define all 19 methods. Its event classes
 * are separate types from the signer's even where the fields coincide, so a class implementing
 * both interfaces ends up with two overloads for each shared callback name.
 */
package obnorix;

import java.util.EventListener;

public interface ASiCVerifierEventListener extends EventListener {


	public void chainElementDownload(ASiCVerifierChainElementDownloadEvent e);


	public void chainElementNeeded(ASiCVerifierChainElementNeededEvent e);


	public void chainElementStore(ASiCVerifierChainElementStoreEvent e);


	public void chainValidated(ASiCVerifierChainValidatedEvent e);


	public void chainValidationProgress(ASiCVerifierChainValidationProgressEvent e);


	public void containerLoaded(ASiCVerifierContainerLoadedEvent e);


	public void error(ASiCVerifierErrorEvent e);


	public void fileExtractionStart(ASiCVerifierFileExtractionStartEvent e);


	public void notification(ASiCVerifierNotificationEvent e);


	public void signatureFound(ASiCVerifierSignatureFoundEvent e);


	public void signatureValidated(ASiCVerifierSignatureValidatedEvent e);


	public void supercoreIntercept(ASiCVerifierSupercoreInterceptEvent e);


	public void timestampFound(ASiCVerifierTimestampFoundEvent e);


	public void timestampValidated(ASiCVerifierTimestampValidatedEvent e);


	public void TLSCertNeeded(ASiCVerifierTLSCertNeededEvent e);


	public void TLSCertValidate(ASiCVerifierTLSCertValidateEvent e);


	public void TLSEstablished(ASiCVerifierTLSEstablishedEvent e);


	public void TLSHandshake(ASiCVerifierTLSHandshakeEvent e);


	public void TLSShutdown(ASiCVerifierTLSShutdownEvent e);

}
