/*
 * Callback contract for the SAML SP server: each of its 45 methods takes one event object whose
 * public fields carry that callback's data, and every method returns void. With no default methods
 * declared, an implementing class must give a body for each one, even an empty one. Several event
 * types carry fields the handler is meant to write back, such as accept, action, skip, handle or
 * operationStatus, so a handler's result travels in the event object it was given.
 */
package obnorix;

import java.util.EventListener;

public interface SAMLSPServerEventListener extends EventListener {
  public void SAMLMessagePrepared(SAMLSPServerSAMLMessagePreparedEvent event);
  public void SAMLMessageReceived(SAMLSPServerSAMLMessageReceivedEvent event);
  public void TLSCertValidate(SAMLSPServerTLSCertValidateEvent event);
  public void TLSEstablished(SAMLSPServerTLSEstablishedEvent event);
  public void TLSHandshake(SAMLSPServerTLSHandshakeEvent event);
  public void TLSPSK(SAMLSPServerTLSPSKEvent event);
  public void TLSShutdown(SAMLSPServerTLSShutdownEvent event);
  /**
   * The accept field of this event starts false, and its field comment says a false value rejects
   * the connection.
   */
  public void accept(SAMLSPServerAcceptEvent event);
  public void artifactReceived(SAMLSPServerArtifactReceivedEvent event);
  public void artifactResolveRequestPrepared(SAMLSPServerArtifactResolveRequestPreparedEvent event);
  public void artifactResolveRequestReceived(SAMLSPServerArtifactResolveRequestReceivedEvent event);
  public void assertionReceived(SAMLSPServerAssertionReceivedEvent event);
  public void attributeQueryPrepared(SAMLSPServerAttributeQueryPreparedEvent event);
  public void authnRequestPrepared(SAMLSPServerAuthnRequestPreparedEvent event);
  /**
   * This event spells its ID field connectionId, unlike connectionID on the disconnect and other
   * events, so code pairing the two must use both spellings.
   */
  public void connect(SAMLSPServerConnectEvent event);
  public void disconnect(SAMLSPServerDisconnectEvent event);
  public void encrypted(SAMLSPServerEncryptedEvent event);
  public void error(SAMLSPServerErrorEvent event);
  /**
   * Per its field comments, the handler reads data and hashAlgorithm and places the computed
   * signature in signedData.
   */
  public void externalSign(SAMLSPServerExternalSignEvent event);
  public void logoutRequestPrepared(SAMLSPServerLogoutRequestPreparedEvent event);
  public void logoutRequestReceived(SAMLSPServerLogoutRequestReceivedEvent event);
  public void logoutResponsePrepared(SAMLSPServerLogoutResponsePreparedEvent event);
  public void logoutResponseReceived(SAMLSPServerLogoutResponseReceivedEvent event);
  public void notification(SAMLSPServerNotificationEvent event);
  public void processingCompleted(SAMLSPServerProcessingCompletedEvent event);
  public void readArtifact(SAMLSPServerReadArtifactEvent event);
  public void resourceClose(SAMLSPServerResourceCloseEvent event);
  /**
   * A handler that opens the resource sets operationStatus to zero and stores a handle; later
   * resourceRead, resourceWrite and resourceClose events carry that handle back.
   */
  public void resourceOpen(SAMLSPServerResourceOpenEvent event);
  public void resourceRead(SAMLSPServerResourceReadEvent event);
  public void resourceRequest(SAMLSPServerResourceRequestEvent event);
  public void resourceWrite(SAMLSPServerResourceWriteEvent event);
  public void sessionCreated(SAMLSPServerSessionCreatedEvent event);
  public void sessionDestroyed(SAMLSPServerSessionDestroyedEvent event);
  public void sessionEvent(SAMLSPServerSessionEventEvent event);
  public void sessionInfoNeeded(SAMLSPServerSessionInfoNeededEvent event);
  public void sessionStateRetrieve(SAMLSPServerSessionStateRetrieveEvent event);
  public void sessionStateSave(SAMLSPServerSessionStateSaveEvent event);
  public void signatureFound(SAMLSPServerSignatureFoundEvent event);
  public void signatureValidated(SAMLSPServerSignatureValidatedEvent event);
  public void supercoreIntercept(SAMLSPServerSupercoreInterceptEvent event);
  public void userAuthCompleted(SAMLSPServerUserAuthCompletedEvent event);
  public void userAuthFailed(SAMLSPServerUserAuthFailedEvent event);
  public void userAuthStart(SAMLSPServerUserAuthStartEvent event);
  public void userLogoutCompleted(SAMLSPServerUserLogoutCompletedEvent event);
  public void userLogoutStart(SAMLSPServerUserLogoutStartEvent event);
}
