/*
 * Declares eighteen callbacks, one per client event class, each receiving a single EventObject
 * subclass whose public fields hold the data. As a plain interface, it requires an implementer to
 * define every method, even with an empty body.
 */
package obnorix;

import java.util.EventListener;

public interface SFTPClientEventListener extends EventListener {
	public void authAttempt( SFTPClientAuthAttemptEvent e );
	public void authFailed( SFTPClientAuthFailedEvent e );
	public void authSucceeded( SFTPClientAuthSucceededEvent e );
	public void banner( SFTPClientBannerEvent e );
	public void disconnect( SFTPClientDisconnectEvent e );
	public void error( SFTPClientErrorEvent e );
	public void externalSign( SFTPClientExternalSignEvent e );
	public void fileNameChangeNeeded( SFTPClientFileNameChangeNeededEvent e );
	public void fileOperation( SFTPClientFileOperationEvent e );
	public void fileOperationResult( SFTPClientFileOperationResultEvent e );
	public void knownKeyReceived( SFTPClientKnownKeyReceivedEvent e );
	public void listEntry( SFTPClientListEntryEvent e );
	public void notification( SFTPClientNotificationEvent e );
	public void passwordChangeRequest( SFTPClientPasswordChangeRequestEvent e );
	public void privateKeyNeeded( SFTPClientPrivateKeyNeededEvent e );
	public void progress( SFTPClientProgressEvent e );
	public void supercoreIntercept( SFTPClientSupercoreInterceptEvent e );
	/**
	 * The constructor of this event sets action to 0, so a handler that never assigns it passes 0
	 * back.
	 */
	public void unknownKeyReceived( SFTPClientUnknownKeyReceivedEvent e );
}
