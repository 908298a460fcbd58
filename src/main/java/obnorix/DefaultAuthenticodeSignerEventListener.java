/*
 * Provides an empty body for each of the 14 AuthenticodeSignerEventListener callbacks, so a
 * subclass only has to override the events it reacts to. Every method returns immediately and
 * leaves its event unmodified.
 */
package obnorix;

/**
 * With no abstract members and no fields, it can be instantiated as is to obtain a listener that
 * ignores every event.
 */
public class DefaultAuthenticodeSignerEventListener implements AuthenticodeSignerEventListener {

	public void TLSCertNeeded(AuthenticodeSignerTLSCertNeededEvent e) {}
	public void TLSCertValidate(AuthenticodeSignerTLSCertValidateEvent e) {}
	public void TLSEstablished(AuthenticodeSignerTLSEstablishedEvent e) {}
	public void TLSHandshake(AuthenticodeSignerTLSHandshakeEvent e) {}
	public void TLSShutdown(AuthenticodeSignerTLSShutdownEvent e) {}
	public void chainElementDownload(AuthenticodeSignerChainElementDownloadEvent e) {}
	public void chainElementNeeded(AuthenticodeSignerChainElementNeededEvent e) {}
	public void chainValidationProgress(AuthenticodeSignerChainValidationProgressEvent e) {}
	public void error(AuthenticodeSignerErrorEvent e) {}
	public void externalSign(AuthenticodeSignerExternalSignEvent e) {}
	public void notification(AuthenticodeSignerNotificationEvent e) {}
	public void start(AuthenticodeSignerStartEvent e) {}
	public void supercoreIntercept(AuthenticodeSignerSupercoreInterceptEvent e) {}
	public void timestampRequest(AuthenticodeSignerTimestampRequestEvent e) {}

}
