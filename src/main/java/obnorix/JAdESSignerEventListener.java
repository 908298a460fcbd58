/*
 * Declares the callbacks a JAdESSigner listener receives, one for each event type, and every
 * method takes its own EventObject subclass. Since none of the 23 methods has a default body, an
 * implementer must supply all of them, even as empty bodies. Handlers read their input from the
 * public fields of the event. Events such as loaded, chainValidated and objectValidate also carry
 * writable fields, cancel or valid, that a handler can set.
 */
package obnorix;

import java.util.EventListener;

public interface JAdESSignerEventListener extends EventListener {

	public void HTTPHeaderFieldNeeded(JAdESSignerHTTPHeaderFieldNeededEvent e);
	public void TLSCertNeeded(JAdESSignerTLSCertNeededEvent e);
	public void TLSCertValidate(JAdESSignerTLSCertValidateEvent e);
	public void TLSEstablished(JAdESSignerTLSEstablishedEvent e);
	public void TLSHandshake(JAdESSignerTLSHandshakeEvent e);
	public void TLSShutdown(JAdESSignerTLSShutdownEvent e);
	public void chainElementDownload(JAdESSignerChainElementDownloadEvent e);
	public void chainElementNeeded(JAdESSignerChainElementNeededEvent e);
	public void chainElementStore(JAdESSignerChainElementStoreEvent e);
	public void chainValidated(JAdESSignerChainValidatedEvent e);
	public void chainValidationProgress(JAdESSignerChainValidationProgressEvent e);
	public void error(JAdESSignerErrorEvent e);
	public void externalSign(JAdESSignerExternalSignEvent e);
	public void loaded(JAdESSignerLoadedEvent e);
	public void notification(JAdESSignerNotificationEvent e);
	public void objectNeeded(JAdESSignerObjectNeededEvent e);
	public void objectValidate(JAdESSignerObjectValidateEvent e);
	public void signatureFound(JAdESSignerSignatureFoundEvent e);
	public void signatureValidated(JAdESSignerSignatureValidatedEvent e);
	public void supercoreIntercept(JAdESSignerSupercoreInterceptEvent e);
	public void timestampFound(JAdESSignerTimestampFoundEvent e);
	public void timestampRequest(JAdESSignerTimestampRequestEvent e);
	public void timestampValidated(JAdESSignerTimestampValidatedEvent e);
}
