/*
 * Gives each of the 19 CAdESSignerEventListener callbacks an empty body, letting a subclass
 * override only the events it handles while the rest do nothing. No method reads or writes its
 * event, so any writable fields on an event keep the values they had before the call.
 */
package obnorix;

/**
 * Being concrete and stateless, it can be instantiated directly as a listener that ignores
 * everything.
 */
public class DefaultCAdESSignerEventListener implements CAdESSignerEventListener {

	public void TLSCertNeeded(CAdESSignerTLSCertNeededEvent e) {}
	public void TLSCertValidate(CAdESSignerTLSCertValidateEvent e) {}
	public void TLSEstablished(CAdESSignerTLSEstablishedEvent e) {}
	public void TLSHandshake(CAdESSignerTLSHandshakeEvent e) {}
	public void TLSShutdown(CAdESSignerTLSShutdownEvent e) {}
	public void chainElementDownload(CAdESSignerChainElementDownloadEvent e) {}
	public void chainElementNeeded(CAdESSignerChainElementNeededEvent e) {}
	public void chainValidated(CAdESSignerChainValidatedEvent e) {}
	public void chainValidationProgress(CAdESSignerChainValidationProgressEvent e) {}
	public void error(CAdESSignerErrorEvent e) {}
	public void externalSign(CAdESSignerExternalSignEvent e) {}
	public void loaded(CAdESSignerLoadedEvent e) {}
	public void notification(CAdESSignerNotificationEvent e) {}
	public void signatureFound(CAdESSignerSignatureFoundEvent e) {}
	public void signatureValidated(CAdESSignerSignatureValidatedEvent e) {}
	public void supercoreIntercept(CAdESSignerSupercoreInterceptEvent e) {}
	public void timestampFound(CAdESSignerTimestampFoundEvent e) {}
	public void timestampRequest(CAdESSignerTimestampRequestEvent e) {}
	public void timestampValidated(CAdESSignerTimestampValidatedEvent e) {}

}
