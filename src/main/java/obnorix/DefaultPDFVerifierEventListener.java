/*
 * A PDFVerifierEventListener with eighteen empty handlers for TLS, chain, document, encryption,
 * signature and timestamp events. Each returns immediately, so a subclass handles only what it
 * overrides.
 */
package obnorix;

public class DefaultPDFVerifierEventListener implements PDFVerifierEventListener {
  public void TLSCertNeeded(PDFVerifierTLSCertNeededEvent e) {}
  public void TLSCertValidate(PDFVerifierTLSCertValidateEvent e) {}
  public void TLSEstablished(PDFVerifierTLSEstablishedEvent e) {}
  public void TLSHandshake(PDFVerifierTLSHandshakeEvent e) {}
  public void TLSShutdown(PDFVerifierTLSShutdownEvent e) {}
  public void chainElementDownload(PDFVerifierChainElementDownloadEvent e) {}
  public void chainElementNeeded(PDFVerifierChainElementNeededEvent e) {}
  public void chainValidated(PDFVerifierChainValidatedEvent e) {}
  public void chainValidationProgress(PDFVerifierChainValidationProgressEvent e) {}
  public void documentLoaded(PDFVerifierDocumentLoadedEvent e) {}
  /**
   * Leaves the event as it arrived; reacting to it needs an override.
   */
  public void encrypted(PDFVerifierEncryptedEvent e) {}
  /**
   * Errors are discarded here unless a subclass overrides this method.
   */
  public void error(PDFVerifierErrorEvent e) {}
  public void notification(PDFVerifierNotificationEvent e) {}
  public void signatureFound(PDFVerifierSignatureFoundEvent e) {}
  public void signatureValidated(PDFVerifierSignatureValidatedEvent e) {}
  public void supercoreIntercept(PDFVerifierSupercoreInterceptEvent e) {}
  public void timestampFound(PDFVerifierTimestampFoundEvent e) {}
  public void timestampValidated(PDFVerifierTimestampValidatedEvent e) {}
}
