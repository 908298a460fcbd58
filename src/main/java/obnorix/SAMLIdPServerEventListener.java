/*
 * Callback contract with 49 handler methods, each taking its own event class that extends
 * EventObject; any concrete implementing class must supply every one. Each event exposes public
 * mutable fields, so a handler can read the details and also overwrite fields on the same object
 * it receives. The events span connections, TLS setup, SAML messages, signatures, user
 * authentication and logout, sessions and resource handling.
 */
package obnorix;

import java.util.EventListener;

/**
 * EventListener is a marker interface with no methods, so every handler comes from the
 * declarations below.
 */
public interface SAMLIdPServerEventListener extends EventListener {

  public void SAMLMessagePrepared(SAMLIdPServerSAMLMessagePreparedEvent e);
  public void SAMLMessageReceived(SAMLIdPServerSAMLMessageReceivedEvent e);
  /**
   * The TLS established and shutdown events carry only a connection id; the others add a server
   * name, PSK details or an accept flag.
   */
  public void TLSCertValidate(SAMLIdPServerTLSCertValidateEvent e);
  public void TLSEstablished(SAMLIdPServerTLSEstablishedEvent e);
  public void TLSHandshake(SAMLIdPServerTLSHandshakeEvent e);
  public void TLSPSK(SAMLIdPServerTLSPSKEvent e);
  public void TLSShutdown(SAMLIdPServerTLSShutdownEvent e);
  public void accept(SAMLIdPServerAcceptEvent e);
  public void artifactReceived(SAMLIdPServerArtifactReceivedEvent e);
  public void artifactResolveRequestPrepared(SAMLIdPServerArtifactResolveRequestPreparedEvent e);
  public void artifactResolveRequestReceived(SAMLIdPServerArtifactResolveRequestReceivedEvent e);
  public void assertionPrepared(SAMLIdPServerAssertionPreparedEvent e);
  public void attributeQueryReceived(SAMLIdPServerAttributeQueryReceivedEvent e);
  public void authnRequestReceived(SAMLIdPServerAuthnRequestReceivedEvent e);
  public void connect(SAMLIdPServerConnectEvent e);
  public void disconnect(SAMLIdPServerDisconnectEvent e);
  public void error(SAMLIdPServerErrorEvent e);
  /**
   * The external-sign event pairs input data, parameters and hash algorithm with a signedData
   * field on the same object.
   */
  public void externalSign(SAMLIdPServerExternalSignEvent e);
  public void logoutRequestPrepared(SAMLIdPServerLogoutRequestPreparedEvent e);
  public void logoutRequestReceived(SAMLIdPServerLogoutRequestReceivedEvent e);
  public void logoutResponsePrepared(SAMLIdPServerLogoutResponsePreparedEvent e);
  public void logoutResponseReceived(SAMLIdPServerLogoutResponseReceivedEvent e);
  public void newAssertion(SAMLIdPServerNewAssertionEvent e);
  /**
   * Only the notification event and the intercept event lack a connection id.
   */
  public void notification(SAMLIdPServerNotificationEvent e);
  public void processingCompleted(SAMLIdPServerProcessingCompletedEvent e);
  public void readArtifact(SAMLIdPServerReadArtifactEvent e);
  public void readAttribute(SAMLIdPServerReadAttributeEvent e);
  /**
   * All resource events share connection and session ids; every one except the request event also
   * carries a handle string.
   */
  public void resourceClose(SAMLIdPServerResourceCloseEvent e);
  public void resourceOpen(SAMLIdPServerResourceOpenEvent e);
  public void resourceRead(SAMLIdPServerResourceReadEvent e);
  public void resourceRequest(SAMLIdPServerResourceRequestEvent e);
  public void resourceWrite(SAMLIdPServerResourceWriteEvent e);
  /**
   * Session created, destroyed and info-needed events carry only connection and session ids, while
   * the state retrieve and save events add a sessionState string.
   */
  public void sessionCreated(SAMLIdPServerSessionCreatedEvent e);
  public void sessionDestroyed(SAMLIdPServerSessionDestroyedEvent e);
  public void sessionEvent(SAMLIdPServerSessionEventEvent e);
  public void sessionInfoNeeded(SAMLIdPServerSessionInfoNeededEvent e);
  public void sessionStateRetrieve(SAMLIdPServerSessionStateRetrieveEvent e);
  public void sessionStateSave(SAMLIdPServerSessionStateSaveEvent e);
  public void signOnPagePrepared(SAMLIdPServerSignOnPagePreparedEvent e);
  public void signOnResponseReceived(SAMLIdPServerSignOnResponseReceivedEvent e);
  /**
   * Both signature events share the signer and certificate-identifying fields; only the found
   * event has certFound and validate, and only the validated event has validationResult.
   */
  public void signatureFound(SAMLIdPServerSignatureFoundEvent e);
  public void signatureValidated(SAMLIdPServerSignatureValidatedEvent e);
  public void supercoreIntercept(SAMLIdPServerSupercoreInterceptEvent e);
  /**
   * Several user-auth events carry writable fields alongside the reported details: action on
   * start, tryAgain on failed, accept and username on verify-credentials.
   */
  public void userAuthCompleted(SAMLIdPServerUserAuthCompletedEvent e);
  public void userAuthFailed(SAMLIdPServerUserAuthFailedEvent e);
  public void userAuthStart(SAMLIdPServerUserAuthStartEvent e);
  public void userAuthVerifyCredentials(SAMLIdPServerUserAuthVerifyCredentialsEvent e);
  public void userLogoutCompleted(SAMLIdPServerUserLogoutCompletedEvent e);
  public void userLogoutStart(SAMLIdPServerUserLogoutStartEvent e);


}
