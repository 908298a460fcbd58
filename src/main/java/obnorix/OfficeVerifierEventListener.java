/*
 * Callback contract with one method per event kind, each taking an event object whose public
 * fields carry the data. Some of those fields are meant for the handler to set, such as cancel,
 * abort, accept or action. An implementer must supply all eighteen methods, even if most bodies
 * are empty.
 */
package obnorix;

public interface OfficeVerifierEventListener extends java.util.EventListener {
	public void TLSCertNeeded(OfficeVerifierTLSCertNeededEvent e);
	public void TLSCertValidate(OfficeVerifierTLSCertValidateEvent e);
	public void TLSEstablished(OfficeVerifierTLSEstablishedEvent e);
	public void TLSHandshake(OfficeVerifierTLSHandshakeEvent e);
	public void TLSShutdown(OfficeVerifierTLSShutdownEvent e);
	public void chainElementDownload(OfficeVerifierChainElementDownloadEvent e);
	public void chainElementNeeded(OfficeVerifierChainElementNeededEvent e);
	public void chainElementStore(OfficeVerifierChainElementStoreEvent e);
	/**
	 * Both chain events carry a field the handler can set: cancel in chainValidated and action in
	 * chainValidationProgress.
	 */
	public void chainValidated(OfficeVerifierChainValidatedEvent e);
	public void chainValidationProgress(OfficeVerifierChainValidationProgressEvent e);
	public void documentLoaded(OfficeVerifierDocumentLoadedEvent e);
	public void error(OfficeVerifierErrorEvent e);
	public void notification(OfficeVerifierNotificationEvent e);
	public void signatureFound(OfficeVerifierSignatureFoundEvent e);
	public void signatureValidated(OfficeVerifierSignatureValidatedEvent e);
	public void supercoreIntercept(OfficeVerifierSupercoreInterceptEvent e);
	public void timestampFound(OfficeVerifierTimestampFoundEvent e);
	public void timestampValidated(OfficeVerifierTimestampValidatedEvent e);
}
