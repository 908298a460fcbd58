/*
 * Gives SFTPClientEventListener an empty body for every callback, so events reach it and are
 * ignored. Subclass it to handle only the events of interest; it keeps no fields, so it has no
 * state to share.
 */
package obnorix;

public class DefaultSFTPClientEventListener implements SFTPClientEventListener {
	public void authAttempt(SFTPClientAuthAttemptEvent e) {
	}
	public void authFailed(SFTPClientAuthFailedEvent e) {
	}
	public void authSucceeded(SFTPClientAuthSucceededEvent e) {
	}
	public void banner(SFTPClientBannerEvent e) {
	}
	public void disconnect(SFTPClientDisconnectEvent e) {
	}
	/**
	 * Does not read e, so a null argument is accepted silently.
	 */
	public void error(SFTPClientErrorEvent e) {
	}
	public void externalSign(SFTPClientExternalSignEvent e) {
	}
	public void fileNameChangeNeeded(SFTPClientFileNameChangeNeededEvent e) {
	}
	public void fileOperation(SFTPClientFileOperationEvent e) {
	}
	public void fileOperationResult(SFTPClientFileOperationResultEvent e) {
	}
	public void knownKeyReceived(SFTPClientKnownKeyReceivedEvent e) {
	}
	public void listEntry(SFTPClientListEntryEvent e) {
	}
	public void notification(SFTPClientNotificationEvent e) {
	}
	public void passwordChangeRequest(SFTPClientPasswordChangeRequestEvent e) {
	}
	public void privateKeyNeeded(SFTPClientPrivateKeyNeededEvent e) {
	}
	public void progress(SFTPClientProgressEvent e) {
	}
	public void supercoreIntercept(SFTPClientSupercoreInterceptEvent e) {
	}
	/**
	 * An override must match this parameter type exactly to replace the no-op instead of
	 * overloading it.
	 */
	public void unknownKeyReceived(SFTPClientUnknownKeyReceivedEvent e) {
	}	
}
