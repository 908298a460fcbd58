/*
 * A RESTClientEventListener with eighteen empty handlers for TLS, cookie, document, header,
 * progress and redirection events. Each returns without touching its event, so a subclass
 * overrides only the callbacks it needs.
 */
package obnorix;

public class DefaultRESTClientEventListener implements RESTClientEventListener {
  public void TLSCertNeeded(RESTClientTLSCertNeededEvent e) {}
  public void TLSCertValidate(RESTClientTLSCertValidateEvent e) {}
  public void TLSEstablished(RESTClientTLSEstablishedEvent e) {}
  public void TLSHandshake(RESTClientTLSHandshakeEvent e) {}
  public void TLSPSK(RESTClientTLSPSKEvent e) {}
  public void TLSShutdown(RESTClientTLSShutdownEvent e) {}
  /**
   * Cookies reported here are dropped unless a subclass overrides this handler.
   */
  public void cookie(RESTClientCookieEvent e) {}
  public void documentBegin(RESTClientDocumentBeginEvent e) {}
  public void documentEnd(RESTClientDocumentEndEvent e) {}
  /**
   * Leaves the event unchanged, so any data the caller reads back from it must be set by an
   * override.
   */
  public void dynamicDataNeeded(RESTClientDynamicDataNeededEvent e) {}
  public void error(RESTClientErrorEvent e) {}
  public void externalSign(RESTClientExternalSignEvent e) {}
  /**
   * Returns without changing the event, so prepared headers pass through as given.
   */
  public void headersPrepared(RESTClientHeadersPreparedEvent e) {}
  public void headersReceived(RESTClientHeadersReceivedEvent e) {}
  public void notification(RESTClientNotificationEvent e) {}
  public void progress(RESTClientProgressEvent e) {}
  public void redirection(RESTClientRedirectionEvent e) {}
  public void supercoreIntercept(RESTClientSupercoreInterceptEvent e) {}
}
