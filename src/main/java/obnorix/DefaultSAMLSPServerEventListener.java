/*
 * Provides SAMLSPServerEventListener with an empty body for each callback, so an instance receives
 * every event and acts on none. Extending it lets a subclass handle only selected events without
 * writing out the whole interface. No fields are declared, so an instance holds no state between
 * calls and can be registered wherever needed.
 */
package obnorix;

/**
 * Its implicit no-argument constructor does no work, so creating an instance has no side effects.
 */
public class DefaultSAMLSPServerEventListener implements SAMLSPServerEventListener {
	public void SAMLMessagePrepared(SAMLSPServerSAMLMessagePreparedEvent e) {
	}
	public void SAMLMessageReceived(SAMLSPServerSAMLMessageReceivedEvent e) {
	}
	public void TLSCertValidate(SAMLSPServerTLSCertValidateEvent e) {
	}
	public void TLSEstablished(SAMLSPServerTLSEstablishedEvent e) {
	}
	public void TLSHandshake(SAMLSPServerTLSHandshakeEvent e) {
	}
	public void TLSPSK(SAMLSPServerTLSPSKEvent e) {
	}
	public void TLSShutdown(SAMLSPServerTLSShutdownEvent e) {
	}
	public void accept(SAMLSPServerAcceptEvent e) {
	}
	public void artifactReceived(SAMLSPServerArtifactReceivedEvent e) {
	}
	public void artifactResolveRequestPrepared(SAMLSPServerArtifactResolveRequestPreparedEvent e) {
	}
	public void artifactResolveRequestReceived(SAMLSPServerArtifactResolveRequestReceivedEvent e) {
	}
	/**
	 * e is not read here, so passing null does not raise an exception.
	 */
	public void assertionReceived(SAMLSPServerAssertionReceivedEvent e) {
	}
	public void attributeQueryPrepared(SAMLSPServerAttributeQueryPreparedEvent e) {
	}
	public void authnRequestPrepared(SAMLSPServerAuthnRequestPreparedEvent e) {
	}
	public void connect(SAMLSPServerConnectEvent e) {
	}
	public void disconnect(SAMLSPServerDisconnectEvent e) {
	}
	public void encrypted(SAMLSPServerEncryptedEvent e) {
	}
	/**
	 * An override needs the same parameter type to replace this method; otherwise it becomes an
	 * overload and this no-op still runs for interface calls.
	 */
	public void error(SAMLSPServerErrorEvent e) {
	}
	public void externalSign(SAMLSPServerExternalSignEvent e) {
	}
	public void logoutRequestPrepared(SAMLSPServerLogoutRequestPreparedEvent e) {
	}
	public void logoutRequestReceived(SAMLSPServerLogoutRequestReceivedEvent e) {
	}
	public void logoutResponsePrepared(SAMLSPServerLogoutResponsePreparedEvent e) {
	}
	public void logoutResponseReceived(SAMLSPServerLogoutResponseReceivedEvent e) {
	}
	public void notification(SAMLSPServerNotificationEvent e) {
	}
	/**
	 * Leaves e unchanged and returns immediately.
	 */
	public void processingCompleted(SAMLSPServerProcessingCompletedEvent e) {
	}
	public void readArtifact(SAMLSPServerReadArtifactEvent e) {
	}
	public void resourceClose(SAMLSPServerResourceCloseEvent e) {
	}
	public void resourceOpen(SAMLSPServerResourceOpenEvent e) {
	}
	public void resourceRead(SAMLSPServerResourceReadEvent e) {
	}
	public void resourceRequest(SAMLSPServerResourceRequestEvent e) {
	}
	public void resourceWrite(SAMLSPServerResourceWriteEvent e) {
	}
	public void sessionCreated(SAMLSPServerSessionCreatedEvent e) {
	}
	public void sessionDestroyed(SAMLSPServerSessionDestroyedEvent e) {
	}
	public void sessionEvent(SAMLSPServerSessionEventEvent e) {
	}
	public void sessionInfoNeeded(SAMLSPServerSessionInfoNeededEvent e) {
	}
	public void sessionStateRetrieve(SAMLSPServerSessionStateRetrieveEvent e) {
	}
	public void sessionStateSave(SAMLSPServerSessionStateSaveEvent e) {
	}
	/**
	 * With no throws clause here, subclasses cannot declare checked exceptions on an override of
	 * this method.
	 */
	public void signatureFound(SAMLSPServerSignatureFoundEvent e) {
	}
	public void signatureValidated(SAMLSPServerSignatureValidatedEvent e) {
	}
	public void supercoreIntercept(SAMLSPServerSupercoreInterceptEvent e) {
	}
	public void userAuthCompleted(SAMLSPServerUserAuthCompletedEvent e) {
	}
	public void userAuthFailed(SAMLSPServerUserAuthFailedEvent e) {
	}
	public void userAuthStart(SAMLSPServerUserAuthStartEvent e) {
	}
	public void userLogoutCompleted(SAMLSPServerUserLogoutCompletedEvent e) {
	}
	/**
	 * An override may skip calling super.userLogoutStart(e), since this version does nothing.
	 */
	public void userLogoutStart(SAMLSPServerUserLogoutStartEvent e) {
	}	
}
