/*
 * Implements SSHClientEventListener with empty handlers, so every SSH client event delivered here
 * is ignored and nothing in the event object is changed.
 */
package obnorix;

/**
 * Subclasses inherit these no-ops and replace only the handlers they need; calling super from an
 * override adds nothing.
 */
public class DefaultSSHClientEventListener implements SSHClientEventListener {

	/**
	 * None of these methods declares a checked exception, so an override here cannot throw one
	 * either.
	 */
	public void authAttempt(SSHClientAuthAttemptEvent e) {}

	public void authFailed(SSHClientAuthFailedEvent e) {}

	public void authSucceeded(SSHClientAuthSucceededEvent e) {}

	public void banner(SSHClientBannerEvent e) {}

	public void commandCompleted(SSHClientCommandCompletedEvent e) {}

	public void commandStart(SSHClientCommandStartEvent e) {}

	public void connect(SSHClientConnectEvent e) {}

	public void dataReceived(SSHClientDataReceivedEvent e) {}

	public void dataSent(SSHClientDataSentEvent e) {}

	public void disconnect(SSHClientDisconnectEvent e) {}

	public void error(SSHClientErrorEvent e) {}

	public void externalSign(SSHClientExternalSignEvent e) {}

	public void knownKeyReceived(SSHClientKnownKeyReceivedEvent e) {}

	public void notification(SSHClientNotificationEvent e) {}

	public void passwordChangeRequest(SSHClientPasswordChangeRequestEvent e) {}

	public void privateKeyNeeded(SSHClientPrivateKeyNeededEvent e) {}

	public void supercoreIntercept(SSHClientSupercoreInterceptEvent e) {}

	public void unknownKeyReceived(SSHClientUnknownKeyReceivedEvent e) {}

}
