/*
 * Declares one callback for each signer event type in this package, each taking an EventObject
 * subclass whose public fields carry that event's data. An implementer must supply every method.
 * Several of those event types also have fields such as cancel, action, accept, abort or
 * suppressDefault, which the handler sets to pass a decision back to the event source.
 */
package obnorix;

public interface SOAPSignerEventListener extends java.util.EventListener {
  public void chainElementDownload(SOAPSignerChainElementDownloadEvent e);
  public void chainElementNeeded(SOAPSignerChainElementNeededEvent e);
  public void chainElementStore(SOAPSignerChainElementStoreEvent e);
  public void chainValidated(SOAPSignerChainValidatedEvent e);
  public void chainValidationProgress(SOAPSignerChainValidationProgressEvent e);
  public void error(SOAPSignerErrorEvent e);
  public void externalSign(SOAPSignerExternalSignEvent e);
  public void formatElement(SOAPSignerFormatElementEvent e);
  public void formatText(SOAPSignerFormatTextEvent e);
  public void messageLoaded(SOAPSignerMessageLoadedEvent e);
  public void notification(SOAPSignerNotificationEvent e);
  public void referenceValidated(SOAPSignerReferenceValidatedEvent e);
  public void resolveReference(SOAPSignerResolveReferenceEvent e);
  public void signatureFound(SOAPSignerSignatureFoundEvent e);
  public void signatureValidated(SOAPSignerSignatureValidatedEvent e);
  public void supercoreIntercept(SOAPSignerSupercoreInterceptEvent e);
  public void TLSCertNeeded(SOAPSignerTLSCertNeededEvent e);
  public void TLSCertValidate(SOAPSignerTLSCertValidateEvent e);
  public void TLSEstablished(SOAPSignerTLSEstablishedEvent e);
  public void TLSHandshake(SOAPSignerTLSHandshakeEvent e);
  public void TLSShutdown(SOAPSignerTLSShutdownEvent e);
  public void timestampFound(SOAPSignerTimestampFoundEvent e);
  public void timestampRequest(SOAPSignerTimestampRequestEvent e);
  public void timestampValidated(SOAPSignerTimestampValidatedEvent e);
}
