/*
 * Declares one callback for each verifier event type, and each takes its matching EventObject
 * subclass, so an implementer must supply all eighteen methods. By name prefix they fall into TLS,
 * chain, document, signature and timestamp groups, plus error, notification, encrypted and
 * supercoreIntercept.
 */
package obnorix;

import java.util.EventListener;

public interface PDFVerifierEventListener extends EventListener {

  // PDFVerifier events
  void TLSCertNeeded(PDFVerifierTLSCertNeededEvent event);
  void TLSCertValidate(PDFVerifierTLSCertValidateEvent event);
  void TLSEstablished(PDFVerifierTLSEstablishedEvent event);
  void TLSHandshake(PDFVerifierTLSHandshakeEvent event);
  void TLSShutdown(PDFVerifierTLSShutdownEvent event);
  void chainElementDownload(PDFVerifierChainElementDownloadEvent event);
  void chainElementNeeded(PDFVerifierChainElementNeededEvent event);
  void chainValidated(PDFVerifierChainValidatedEvent event);
  void chainValidationProgress(PDFVerifierChainValidationProgressEvent event);
  void documentLoaded(PDFVerifierDocumentLoadedEvent event);
  void encrypted(PDFVerifierEncryptedEvent event);
  void error(PDFVerifierErrorEvent event);
  void notification(PDFVerifierNotificationEvent event);
  void signatureFound(PDFVerifierSignatureFoundEvent event);
  void signatureValidated(PDFVerifierSignatureValidatedEvent event);
  void supercoreIntercept(PDFVerifierSupercoreInterceptEvent event);
  void timestampFound(PDFVerifierTimestampFoundEvent event);
  void timestampValidated(PDFVerifierTimestampValidatedEvent event);

}
