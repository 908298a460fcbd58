/*
 * Callback interface with one method per kind of SOAP client event, each receiving its own event
 * object. Events such as documentBegin, documentEnd, headersPrepared, headersReceived and
 * beforeReceiveAttachment carry nothing beyond their source. Others expose public writable fields
 * (cancel, allowRedirection, accept, abort) that a listener can set on the object it receives.
 */
package obnorix;

import java.util.EventListener;

public interface SOAPClientEventListener extends EventListener {
  void error(SOAPClientErrorEvent eventObject);
  void notification(SOAPClientNotificationEvent eventObject);
  void progress(SOAPClientProgressEvent eventObject);
  void headersReceived(SOAPClientHeadersReceivedEvent eventObject);
  void headersPrepared(SOAPClientHeadersPreparedEvent eventObject);
  void documentBegin(SOAPClientDocumentBeginEvent eventObject);
  void beforeSendAttachment(SOAPClientBeforeSendAttachmentEvent eventObject);
  void beforeReceiveAttachment(SOAPClientBeforeReceiveAttachmentEvent eventObject);
  void documentEnd(SOAPClientDocumentEndEvent eventObject);
  /**
   * The event carries oldURL and newURL; allowRedirection starts as false.
   */
  void redirection(SOAPClientRedirectionEvent eventObject);
  void cookie(SOAPClientCookieEvent eventObject);
  void externalSign(SOAPClientExternalSignEvent eventObject);
  void TLSCertValidate(SOAPClientTLSCertValidateEvent eventObject);
  void TLSEstablished(SOAPClientTLSEstablishedEvent eventObject);
  void TLSHandshake(SOAPClientTLSHandshakeEvent eventObject);
  void TLSShutdown(SOAPClientTLSShutdownEvent eventObject);
  void TLSCertNeeded(SOAPClientTLSCertNeededEvent eventObject);
  void TLSPSK(SOAPClientTLSPSKEvent eventObject);
  void supercoreIntercept(SOAPClientSupercoreInterceptEvent eventObject);
}
