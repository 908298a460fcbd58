/*
 * Declares the callbacks that a verifier component's listener must implement, one method per event
 * record type, each receiving a mutable event object. Several of those records carry writable
 * fields such as accept, cancel, abort, valid or action next to the values being reported, so a
 * handler both reads the event and may answer through it before returning.
 */
package obnorix;

import java.util.EventListener;

/**
 * As a plain interface with no default methods, any implementer must provide all 21 methods below,
 * even as empty bodies.
 */
public interface JAdESVerifierEventListener extends java.util.EventListener {
  public void HTTPHeaderFieldNeeded(JAdESVerifierHTTPHeaderFieldNeededEvent e);
  public void TLSCertNeeded(JAdESVerifierTLSCertNeededEvent e);
  public void TLSCertValidate(JAdESVerifierTLSCertValidateEvent e);
  public void TLSEstablished(JAdESVerifierTLSEstablishedEvent e);
  public void TLSHandshake(JAdESVerifierTLSHandshakeEvent e);
  public void TLSShutdown(JAdESVerifierTLSShutdownEvent e);
  public void chainElementDownload(JAdESVerifierChainElementDownloadEvent e);
  public void chainElementNeeded(JAdESVerifierChainElementNeededEvent e);
  public void chainElementStore(JAdESVerifierChainElementStoreEvent e);
  public void chainValidated(JAdESVerifierChainValidatedEvent e);
  public void chainValidationProgress(JAdESVerifierChainValidationProgressEvent e);
  public void error(JAdESVerifierErrorEvent e);
  public void loaded(JAdESVerifierLoadedEvent e);
  public void notification(JAdESVerifierNotificationEvent e);
  public void objectNeeded(JAdESVerifierObjectNeededEvent e);
  public void objectValidate(JAdESVerifierObjectValidateEvent e);
  public void signatureFound(JAdESVerifierSignatureFoundEvent e);
  public void signatureValidated(JAdESVerifierSignatureValidatedEvent e);
  public void supercoreIntercept(JAdESVerifierSupercoreInterceptEvent e);
  public void timestampFound(JAdESVerifierTimestampFoundEvent e);
  public void timestampValidated(JAdESVerifierTimestampValidatedEvent e);
}
