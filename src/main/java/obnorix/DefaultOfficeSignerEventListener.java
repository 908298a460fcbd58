/*
 * An OfficeSignerEventListener that covers all twenty handlers: TLS, certificate chain, document,
 * signature and timestamp events alike. Every method returns without reading or changing its
 * event, so a subclass overrides only the callbacks it needs and the rest stay empty.
 */
package obnorix;

/**
 * The class has no fields, so an instance keeps no state from one callback to the next.
 */
public class DefaultOfficeSignerEventListener implements OfficeSignerEventListener {
  public void TLSCertNeeded(OfficeSignerTLSCertNeededEvent e) {}
  public void TLSCertValidate(OfficeSignerTLSCertValidateEvent e) {}
  public void TLSEstablished(OfficeSignerTLSEstablishedEvent e) {}
  public void TLSHandshake(OfficeSignerTLSHandshakeEvent e) {}
  public void TLSShutdown(OfficeSignerTLSShutdownEvent e) {}
  public void chainElementDownload(OfficeSignerChainElementDownloadEvent e) {}
  public void chainElementNeeded(OfficeSignerChainElementNeededEvent e) {}
  public void chainElementStore(OfficeSignerChainElementStoreEvent e) {}
  public void chainValidated(OfficeSignerChainValidatedEvent e) {}
  public void chainValidationProgress(OfficeSignerChainValidationProgressEvent e) {}
  public void documentLoaded(OfficeSignerDocumentLoadedEvent e) {}
  public void error(OfficeSignerErrorEvent e) {}
  public void externalSign(OfficeSignerExternalSignEvent e) {}
  public void notification(OfficeSignerNotificationEvent e) {}
  public void signatureFound(OfficeSignerSignatureFoundEvent e) {}
  public void signatureValidated(OfficeSignerSignatureValidatedEvent e) {}
  public void supercoreIntercept(OfficeSignerSupercoreInterceptEvent e) {}
  public void timestampFound(OfficeSignerTimestampFoundEvent e) {}
  public void timestampRequest(OfficeSignerTimestampRequestEvent e) {}
  public void timestampValidated(OfficeSignerTimestampValidatedEvent e) {}
}
