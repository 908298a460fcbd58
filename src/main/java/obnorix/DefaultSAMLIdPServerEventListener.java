/*
 * Supplies a do-nothing implementation of SAMLIdPServerEventListener: each callback has an empty
 * body, so an instance accepts every event and ignores it. A caller that needs only a few events
 * can subclass it and override just those methods, leaving the rest as no-ops. The class declares
 * no fields and no constructor, so instances carry no state and need no particular order of calls.
 */
package obnorix;

/**
 * Not final and has the implicit public no-argument constructor, so it can be instantiated
 * directly or extended anonymously.
 */
public class DefaultSAMLIdPServerEventListener implements SAMLIdPServerEventListener {
	/**
	 * Empty body: e is never dereferenced, so even a null argument returns at once without error.
	 */
	public void SAMLMessagePrepared(SAMLIdPServerSAMLMessagePreparedEvent e) {
	}
	public void SAMLMessageReceived(SAMLIdPServerSAMLMessageReceivedEvent e) {
	}
	public void TLSCertValidate(SAMLIdPServerTLSCertValidateEvent e) {
	}
	public void TLSEstablished(SAMLIdPServerTLSEstablishedEvent e) {
	}
	public void TLSHandshake(SAMLIdPServerTLSHandshakeEvent e) {
	}
	public void TLSPSK(SAMLIdPServerTLSPSKEvent e) {
	}
	public void TLSShutdown(SAMLIdPServerTLSShutdownEvent e) {
	}
	/**
	 * An override must keep this exact parameter type; a different type would only overload it,
	 * and this empty version would still be the one invoked through the interface.
	 */
	public void accept(SAMLIdPServerAcceptEvent e) {
	}
	public void artifactReceived(SAMLIdPServerArtifactReceivedEvent e) {
	}
	public void artifactResolveRequestPrepared(SAMLIdPServerArtifactResolveRequestPreparedEvent e) {
	}
	public void artifactResolveRequestReceived(SAMLIdPServerArtifactResolveRequestReceivedEvent e) {
	}
	public void assertionPrepared(SAMLIdPServerAssertionPreparedEvent e) {
	}
	public void attributeQueryReceived(SAMLIdPServerAttributeQueryReceivedEvent e) {
	}
	public void authnRequestReceived(SAMLIdPServerAuthnRequestReceivedEvent e) {
	}
	public void connect(SAMLIdPServerConnectEvent e) {
	}
	public void disconnect(SAMLIdPServerDisconnectEvent e) {
	}
	/**
	 * Ignoring the event here means nothing is logged or rethrown; any such handling has to go in
	 * an override.
	 */
	public void error(SAMLIdPServerErrorEvent e) {
	}
	public void externalSign(SAMLIdPServerExternalSignEvent e) {
	}
	public void logoutRequestPrepared(SAMLIdPServerLogoutRequestPreparedEvent e) {
	}
	public void logoutRequestReceived(SAMLIdPServerLogoutRequestReceivedEvent e) {
	}
	public void logoutResponsePrepared(SAMLIdPServerLogoutResponsePreparedEvent e) {
	}
	public void logoutResponseReceived(SAMLIdPServerLogoutResponseReceivedEvent e) {
	}
	public void newAssertion(SAMLIdPServerNewAssertionEvent e) {
	}
	/**
	 * Declares no checked exceptions, so no override in a subclass may throw one either.
	 */
	public void notification(SAMLIdPServerNotificationEvent e) {
	}
	public void processingCompleted(SAMLIdPServerProcessingCompletedEvent e) {
	}
	public void readArtifact(SAMLIdPServerReadArtifactEvent e) {
	}
	public void readAttribute(SAMLIdPServerReadAttributeEvent e) {
	}
	public void resourceClose(SAMLIdPServerResourceCloseEvent e) {
	}
	public void resourceOpen(SAMLIdPServerResourceOpenEvent e) {
	}
	public void resourceRead(SAMLIdPServerResourceReadEvent e) {
	}
	public void resourceRequest(SAMLIdPServerResourceRequestEvent e) {
	}
	public void resourceWrite(SAMLIdPServerResourceWriteEvent e) {
	}
	public void sessionCreated(SAMLIdPServerSessionCreatedEvent e) {
	}
	public void sessionDestroyed(SAMLIdPServerSessionDestroyedEvent e) {
	}
	public void sessionEvent(SAMLIdPServerSessionEventEvent e) {
	}
	public void sessionInfoNeeded(SAMLIdPServerSessionInfoNeededEvent e) {
	}
	public void sessionStateRetrieve(SAMLIdPServerSessionStateRetrieveEvent e) {
	}
	public void sessionStateSave(SAMLIdPServerSessionStateSaveEvent e) {
	}
	public void signOnPagePrepared(SAMLIdPServerSignOnPagePreparedEvent e) {
	}
	public void signOnResponseReceived(SAMLIdPServerSignOnResponseReceivedEvent e) {
	}
	public void signatureFound(SAMLIdPServerSignatureFoundEvent e) {
	}
	public void signatureValidated(SAMLIdPServerSignatureValidatedEvent e) {
	}
	/**
	 * Returns nothing and leaves e exactly as it was passed in.
	 */
	public void supercoreIntercept(SAMLIdPServerSupercoreInterceptEvent e) {
	}
	public void userAuthCompleted(SAMLIdPServerUserAuthCompletedEvent e) {
	}
	public void userAuthFailed(SAMLIdPServerUserAuthFailedEvent e) {
	}
	public void userAuthStart(SAMLIdPServerUserAuthStartEvent e) {
	}
	public void userAuthVerifyCredentials(SAMLIdPServerUserAuthVerifyCredentialsEvent e) {
	}
	public void userLogoutCompleted(SAMLIdPServerUserLogoutCompletedEvent e) {
	}
	/**
	 * Since this version has no effect, an override need not call super.
	 */
	public void userLogoutStart(SAMLIdPServerUserLogoutStartEvent e) {
	}	
}
