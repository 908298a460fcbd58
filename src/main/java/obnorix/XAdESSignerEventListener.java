/*
 * Declares the twenty-four callbacks a signer raises, each receiving its own event object whose
 * public fields the listener reads and, for flags such as cancel, abort or accept, may set.
 */
package obnorix;

import java.util.EventListener;

/**
 * An implementation must define every method, even ones it ignores; extending EventListener marks
 * it as a standard Java listener type.
 */
public interface XAdESSignerEventListener extends EventListener {
  public void TLSCertNeeded(XAdESSignerTLSCertNeededEvent e);
  public void TLSCertValidate(XAdESSignerTLSCertValidateEvent e);
  public void TLSEstablished(XAdESSignerTLSEstablishedEvent e);
  public void TLSHandshake(XAdESSignerTLSHandshakeEvent e);
  public void TLSShutdown(XAdESSignerTLSShutdownEvent e);
  public void chainElementDownload(XAdESSignerChainElementDownloadEvent e);
  public void chainElementNeeded(XAdESSignerChainElementNeededEvent e);
  public void chainElementStore(XAdESSignerChainElementStoreEvent e);
  public void chainValidated(XAdESSignerChainValidatedEvent e);
  public void chainValidationProgress(XAdESSignerChainValidationProgressEvent e);
  public void documentLoaded(XAdESSignerDocumentLoadedEvent e);
  public void error(XAdESSignerErrorEvent e);
  /**
   * Unlike the verifier listener, this one also has externalSign, formatElement, formatText and
   * timestampRequest; the externalSign event has a signedData field for the listener to fill in.
   */
  public void externalSign(XAdESSignerExternalSignEvent e);
  public void formatElement(XAdESSignerFormatElementEvent e);
  public void formatText(XAdESSignerFormatTextEvent e);
  public void notification(XAdESSignerNotificationEvent e);
  public void referenceValidated(XAdESSignerReferenceValidatedEvent e);
  public void resolveReference(XAdESSignerResolveReferenceEvent e);
  public void signatureFound(XAdESSignerSignatureFoundEvent e);
  public void signatureValidated(XAdESSignerSignatureValidatedEvent e);
  public void supercoreIntercept(XAdESSignerSupercoreInterceptEvent e);
  public void timestampFound(XAdESSignerTimestampFoundEvent e);
  public void timestampRequest(XAdESSignerTimestampRequestEvent e);
  public void timestampValidated(XAdESSignerTimestampValidatedEvent e);
}
