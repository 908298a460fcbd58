/*
 * Callback contract for a SOAP signature verifier: the implementer gets one method per kind of
 * event, and each method takes its own event object. Those objects carry data out to the handler
 * through public fields, and in some events the handler writes a reply back. Being an
 * EventListener, it can be registered with whatever component fires these events.
 */
package obnorix;

import java.util.EventListener;

public interface SOAPVerifierEventListener extends EventListener
{
  public void error(SOAPVerifierErrorEvent event);
  public void TLSCertNeeded(SOAPVerifierTLSCertNeededEvent event);
  public void TLSCertValidate(SOAPVerifierTLSCertValidateEvent event);
  public void TLSEstablished(SOAPVerifierTLSEstablishedEvent event);
  public void TLSHandshake(SOAPVerifierTLSHandshakeEvent event);
  public void TLSShutdown(SOAPVerifierTLSShutdownEvent event);
  /**
   * messageLoaded, signatureValidated and timestampValidated each get an event with a cancel flag
   * that the handler can set.
   */
  public void messageLoaded(SOAPVerifierMessageLoadedEvent event);
  public void referenceValidated(SOAPVerifierReferenceValidatedEvent event);
  public void resolveReference(SOAPVerifierResolveReferenceEvent event);
  public void signatureFound(SOAPVerifierSignatureFoundEvent event);
  public void signatureValidated(SOAPVerifierSignatureValidatedEvent event);
  /**
   * The event passed here carries only an id, an operation number and an untyped object.
   */
  public void supercoreIntercept(SOAPVerifierSupercoreInterceptEvent event);
  public void chainElementDownload(SOAPVerifierChainElementDownloadEvent event);
  public void chainElementNeeded(SOAPVerifierChainElementNeededEvent event);
  public void chainElementStore(SOAPVerifierChainElementStoreEvent event);
  public void chainValidated(SOAPVerifierChainValidatedEvent event);
  public void chainValidationProgress(SOAPVerifierChainValidationProgressEvent event);
  public void notification(SOAPVerifierNotificationEvent event);
  public void timestampFound(SOAPVerifierTimestampFoundEvent event);
  public void timestampValidated(SOAPVerifierTimestampValidatedEvent event);
}
