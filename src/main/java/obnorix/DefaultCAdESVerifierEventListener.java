/*
 * Gives each of the 17 CAdESVerifierEventListener callbacks an empty body, letting a subclass
 * override only the events it handles while the rest do nothing. No method reads or writes its
 * event, so each event object is left as it arrived.
 */
package obnorix;

/**
 * Being concrete and stateless, it can be instantiated directly as a listener that ignores
 * everything.
 */
public class DefaultCAdESVerifierEventListener implements CAdESVerifierEventListener {

	public void TLSCertNeeded(CAdESVerifierTLSCertNeededEvent e) {}
	public void TLSCertValidate(CAdESVerifierTLSCertValidateEvent e) {}
	public void TLSEstablished(CAdESVerifierTLSEstablishedEvent e) {}
	public void TLSHandshake(CAdESVerifierTLSHandshakeEvent e) {}
	public void TLSShutdown(CAdESVerifierTLSShutdownEvent e) {}
	public void chainElementDownload(CAdESVerifierChainElementDownloadEvent e) {}
	public void chainElementNeeded(CAdESVerifierChainElementNeededEvent e) {}
	public void chainValidated(CAdESVerifierChainValidatedEvent e) {}
	public void chainValidationProgress(CAdESVerifierChainValidationProgressEvent e) {}
	public void error(CAdESVerifierErrorEvent e) {}
	public void loaded(CAdESVerifierLoadedEvent e) {}
	public void notification(CAdESVerifierNotificationEvent e) {}
	public void signatureFound(CAdESVerifierSignatureFoundEvent e) {}
	public void signatureValidated(CAdESVerifierSignatureValidatedEvent e) {}
	public void supercoreIntercept(CAdESVerifierSupercoreInterceptEvent e) {}
	public void timestampFound(CAdESVerifierTimestampFoundEvent e) {}
	public void timestampValidated(CAdESVerifierTimestampValidatedEvent e) {}

}
