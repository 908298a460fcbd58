/*
 * An OfficeVerifierEventListener with eighteen empty handlers for TLS, chain, document, signature
 * and timestamp events. Each returns at once, so a subclass reacts only to what it overrides.
 */
package obnorix;

public class DefaultOfficeVerifierEventListener implements OfficeVerifierEventListener {
  /**
   * Leaves the event unchanged, so whatever it carried in is what the caller sees afterwards.
   */
  public void TLSCertNeeded(OfficeVerifierTLSCertNeededEvent e) {}
  public void TLSCertValidate(OfficeVerifierTLSCertValidateEvent e) {}
  public void TLSEstablished(OfficeVerifierTLSEstablishedEvent e) {}
  public void TLSHandshake(OfficeVerifierTLSHandshakeEvent e) {}
  public void TLSShutdown(OfficeVerifierTLSShutdownEvent e) {}
  public void chainElementDownload(OfficeVerifierChainElementDownloadEvent e) {}
  public void chainElementNeeded(OfficeVerifierChainElementNeededEvent e) {}
  public void chainElementStore(OfficeVerifierChainElementStoreEvent e) {}
  public void chainValidated(OfficeVerifierChainValidatedEvent e) {}
  public void chainValidationProgress(OfficeVerifierChainValidationProgressEvent e) {}
  public void documentLoaded(OfficeVerifierDocumentLoadedEvent e) {}
  /**
   * Verification errors are not logged or rethrown here, so an override is needed to notice them.
   */
  public void error(OfficeVerifierErrorEvent e) {}
  public void notification(OfficeVerifierNotificationEvent e) {}
  public void signatureFound(OfficeVerifierSignatureFoundEvent e) {}
  /**
   * Overriding this handler alone does not also cover chainValidated or timestampValidated; each
   * event has its own empty method.
   */
  public void signatureValidated(OfficeVerifierSignatureValidatedEvent e) {}
  public void supercoreIntercept(OfficeVerifierSupercoreInterceptEvent e) {}
  public void timestampFound(OfficeVerifierTimestampFoundEvent e) {}
  public void timestampValidated(OfficeVerifierTimestampValidatedEvent e) {}
}
