/*
 * Declares the twenty callbacks a verifier raises, each taking an event object whose public fields
 * the listener reads and may set to steer processing.
 */
package obnorix;

import java.util.EventListener;

/**
 * It matches the signer listener without externalSign, formatElement, formatText and
 * timestampRequest, and an implementation must still define all twenty methods.
 */
public interface XAdESVerifierEventListener extends EventListener {
  public void TLSCertNeeded(XAdESVerifierTLSCertNeededEvent e);
  public void TLSCertValidate(XAdESVerifierTLSCertValidateEvent e);
  public void TLSEstablished(XAdESVerifierTLSEstablishedEvent e);
  public void TLSHandshake(XAdESVerifierTLSHandshakeEvent e);
  public void TLSShutdown(XAdESVerifierTLSShutdownEvent e);
  public void chainElementDownload(XAdESVerifierChainElementDownloadEvent e);
  public void chainElementNeeded(XAdESVerifierChainElementNeededEvent e);
  public void chainElementStore(XAdESVerifierChainElementStoreEvent e);
  public void chainValidated(XAdESVerifierChainValidatedEvent e);
  public void chainValidationProgress(XAdESVerifierChainValidationProgressEvent e);
  public void documentLoaded(XAdESVerifierDocumentLoadedEvent e);
  public void error(XAdESVerifierErrorEvent e);
  public void notification(XAdESVerifierNotificationEvent e);
  public void referenceValidated(XAdESVerifierReferenceValidatedEvent e);
  public void resolveReference(XAdESVerifierResolveReferenceEvent e);
  public void signatureFound(XAdESVerifierSignatureFoundEvent e);
  public void signatureValidated(XAdESVerifierSignatureValidatedEvent e);
  public void supercoreIntercept(XAdESVerifierSupercoreInterceptEvent e);
  public void timestampFound(XAdESVerifierTimestampFoundEvent e);
  public void timestampValidated(XAdESVerifierTimestampValidatedEvent e);
}
