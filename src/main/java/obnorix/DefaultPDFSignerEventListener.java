/*
 * A PDFSignerEventListener with twenty-two empty handlers spanning TLS, chain, document,
 * encryption, signing, widget and timestamp events. Since every method returns at once, a subclass
 * overrides only the callbacks it cares about and the others stay empty.
 */
package obnorix;

/**
 * Holds no fields, so instances share nothing between callbacks.
 */
public class DefaultPDFSignerEventListener implements PDFSignerEventListener {
  public void TLSCertNeeded(PDFSignerTLSCertNeededEvent e) {}
  public void TLSCertValidate(PDFSignerTLSCertValidateEvent e) {}
  public void TLSEstablished(PDFSignerTLSEstablishedEvent e) {}
  public void TLSHandshake(PDFSignerTLSHandshakeEvent e) {}
  public void TLSShutdown(PDFSignerTLSShutdownEvent e) {}
  public void chainElementDownload(PDFSignerChainElementDownloadEvent e) {}
  public void chainElementNeeded(PDFSignerChainElementNeededEvent e) {}
  public void chainValidated(PDFSignerChainValidatedEvent e) {}
  public void chainValidationProgress(PDFSignerChainValidationProgressEvent e) {}
  public void documentLoaded(PDFSignerDocumentLoadedEvent e) {}
  public void encrypted(PDFSignerEncryptedEvent e) {}
  public void error(PDFSignerErrorEvent e) {}
  public void externalDecrypt(PDFSignerExternalDecryptEvent e) {}
  /**
   * The event is returned untouched here; an override has to put any result into it.
   */
  public void externalSign(PDFSignerExternalSignEvent e) {}
  public void notification(PDFSignerNotificationEvent e) {}
  /**
   * Returns without modifying the event, so any widget settings it carries pass through as given.
   */
  public void preRenderWidget(PDFSignerPreRenderWidgetEvent e) {}
  public void signatureFound(PDFSignerSignatureFoundEvent e) {}
  public void signatureValidated(PDFSignerSignatureValidatedEvent e) {}
  public void supercoreIntercept(PDFSignerSupercoreInterceptEvent e) {}
  public void timestampFound(PDFSignerTimestampFoundEvent e) {}
  public void timestampRequest(PDFSignerTimestampRequestEvent e) {}
  public void timestampValidated(PDFSignerTimestampValidatedEvent e) {}
}
