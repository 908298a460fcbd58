/*
 * A RESTServerEventListener with twenty-six empty handlers, covering connections, TLS,
 * authentication, files, headers and one handler per HTTP method. Every method returns at once, so
 * a subclass overrides only the requests and events it serves.
 */
package obnorix;

public class DefaultRESTServerEventListener implements RESTServerEventListener {
  /**
   * The class has no fields, so no state carries over between callbacks or connections.
   */
  public void TLSCertValidate(RESTServerTLSCertValidateEvent e) {}
  public void TLSEstablished(RESTServerTLSEstablishedEvent e) {}
  public void TLSHandshake(RESTServerTLSHandshakeEvent e) {}
  public void TLSPSK(RESTServerTLSPSKEvent e) {}
  public void TLSShutdown(RESTServerTLSShutdownEvent e) {}
  public void accept(RESTServerAcceptEvent e) {}
  /**
   * Leaves the event untouched, so any outcome the caller reads back depends on an override.
   */
  public void authAttempt(RESTServerAuthAttemptEvent e) {}
  public void connect(RESTServerConnectEvent e) {}
  public void customRequest(RESTServerCustomRequestEvent e) {}
  public void data(RESTServerDataEvent e) {}
  public void deleteRequest(RESTServerDeleteRequestEvent e) {}
  public void disconnect(RESTServerDisconnectEvent e) {}
  public void error(RESTServerErrorEvent e) {}
  public void externalSign(RESTServerExternalSignEvent e) {}
  public void fileError(RESTServerFileErrorEvent e) {}
  /**
   * Each HTTP method has its own handler, so overriding getRequest alone leaves the post, put,
   * delete and other request handlers empty.
   */
  public void getRequest(RESTServerGetRequestEvent e) {}
  public void headRequest(RESTServerHeadRequestEvent e) {}
  public void headersPrepared(RESTServerHeadersPreparedEvent e) {}
  public void notification(RESTServerNotificationEvent e) {}
  public void optionsRequest(RESTServerOptionsRequestEvent e) {}
  public void patchRequest(RESTServerPatchRequestEvent e) {}
  public void postRequest(RESTServerPostRequestEvent e) {}
  public void putRequest(RESTServerPutRequestEvent e) {}
  public void resourceAccess(RESTServerResourceAccessEvent e) {}
  public void supercoreIntercept(RESTServerSupercoreInterceptEvent e) {}
  public void traceRequest(RESTServerTraceRequestEvent e) {}
}
