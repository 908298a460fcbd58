/*
 * Provides an empty body for each of the 16 AuthenticodeVerifierEventListener callbacks, so a
 * subclass only has to override the events it reacts to, and the remaining ones are ignored. Every
 * method returns immediately, leaving its event unmodified.
 */
package obnorix;

/**
 * With no abstract members and no fields, it can be instantiated as is to obtain a listener that
 * ignores every event, or extended one method at a time.
 */
public class DefaultAuthenticodeVerifierEventListener implements AuthenticodeVerifierEventListener {

	public void TLSCertNeeded(AuthenticodeVerifierTLSCertNeededEvent e) {}
	public void TLSCertValidate(AuthenticodeVerifierTLSCertValidateEvent e) {}
	public void TLSEstablished(AuthenticodeVerifierTLSEstablishedEvent e) {}
	public void TLSHandshake(AuthenticodeVerifierTLSHandshakeEvent e) {}
	public void TLSShutdown(AuthenticodeVerifierTLSShutdownEvent e) {}
	public void chainElementDownload(AuthenticodeVerifierChainElementDownloadEvent e) {}
	public void chainElementNeeded(AuthenticodeVerifierChainElementNeededEvent e) {}
	public void chainValidated(AuthenticodeVerifierChainValidatedEvent e) {}
	public void chainValidationProgress(AuthenticodeVerifierChainValidationProgressEvent e) {}
	public void error(AuthenticodeVerifierErrorEvent e) {}
	public void notification(AuthenticodeVerifierNotificationEvent e) {}
	public void signatureFound(AuthenticodeVerifierSignatureFoundEvent e) {}
	public void signatureValidated(AuthenticodeVerifierSignatureValidatedEvent e) {}
	public void supercoreIntercept(AuthenticodeVerifierSupercoreInterceptEvent e) {}
	public void timestampFound(AuthenticodeVerifierTimestampFoundEvent e) {}
	public void timestampValidated(AuthenticodeVerifierTimestampValidatedEvent e) {}

}
