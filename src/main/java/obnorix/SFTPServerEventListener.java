/*
 * Declares fifty-seven callbacks for server-side events, each receiving one EventObject subclass
 * whose public fields carry the data, with the accept event holding a remote address and port and
 * the other shown events a long connectionID. As a plain interface, it requires an implementer to
 * define all of them, even as empty bodies. The createDirectory, remove, renameFile,
 * requestAttributes and setAttributes operations each have a before, a plain and an after
 * callback. Their before events carry an int action and their after events an int operationStatus,
 * both set to 0 by the event constructors.
 */
package obnorix;

import java.util.EventListener;

public interface SFTPServerEventListener extends EventListener {
	/**
	 * The accept event's constructor sets accept to false, so a handler must set it to true for
	 * that field to read as accepting.
	 */
	public void accept( SFTPServerAcceptEvent e );
	public void afterCreateDirectory( SFTPServerAfterCreateDirectoryEvent e );
	public void afterRemove( SFTPServerAfterRemoveEvent e );
	public void afterRenameFile( SFTPServerAfterRenameFileEvent e );
	public void afterRequestAttributes( SFTPServerAfterRequestAttributesEvent e );
	public void afterSetAttributes( SFTPServerAfterSetAttributesEvent e );
	public void authAttempt( SFTPServerAuthAttemptEvent e );
	public void authFailed( SFTPServerAuthFailedEvent e );
	/**
	 * Both accept and forceChangePassword start false in the event, so a handler that only
	 * inspects the password leaves both fields false.
	 */
	public void authPassword( SFTPServerAuthPasswordEvent e );
	public void authPublicKey( SFTPServerAuthPublicKeyEvent e );
	public void authSucceeded( SFTPServerAuthSucceededEvent e );
	public void beforeCreateDirectory( SFTPServerBeforeCreateDirectoryEvent e );
	public void beforeDownloadFile( SFTPServerBeforeDownloadFileEvent e );
	public void beforeFind( SFTPServerBeforeFindEvent e );
	/**
	 * The open-forwarding, open-command and open-shell events carry an action field starting at 0,
	 * the same default as the file before events.
	 */
	public void beforeOpenClientForwarding( SFTPServerBeforeOpenClientForwardingEvent e );
	public void beforeOpenCommand( SFTPServerBeforeOpenCommandEvent e );
	public void beforeOpenServerForwarding( SFTPServerBeforeOpenServerForwardingEvent e );
	public void beforeOpenShell( SFTPServerBeforeOpenShellEvent e );
	public void beforeRemove( SFTPServerBeforeRemoveEvent e );
	public void beforeRenameFile( SFTPServerBeforeRenameFileEvent e );
	public void beforeRequestAttributes( SFTPServerBeforeRequestAttributesEvent e );
	public void beforeSetAttributes( SFTPServerBeforeSetAttributesEvent e );
	public void beforeUploadFile( SFTPServerBeforeUploadFileEvent e );
	public void closeClientForwarding( SFTPServerCloseClientForwardingEvent e );
	public void closeCommand( SFTPServerCloseCommandEvent e );
	public void closeFile( SFTPServerCloseFileEvent e );
	public void closeServerForwarding( SFTPServerCloseServerForwardingEvent e );
	public void closeShell( SFTPServerCloseShellEvent e );
	public void connect( SFTPServerConnectEvent e );
	public void createDirectory( SFTPServerCreateDirectoryEvent e );
	public void disconnect( SFTPServerDisconnectEvent e );
	public void error( SFTPServerErrorEvent e );
	public void externalSign( SFTPServerExternalSignEvent e );
	/**
	 * The findFirst and findClose events both carry a handle string, which lets a handler match a
	 * close to the enumeration it began.
	 */
	public void findClose( SFTPServerFindCloseEvent e );
	public void findFirst( SFTPServerFindFirstEvent e );
	public void findNext( SFTPServerFindNextEvent e );
	public void listeningStarted( SFTPServerListeningStartedEvent e );
	public void listeningStopped( SFTPServerListeningStoppedEvent e );
	public void notification( SFTPServerNotificationEvent e );
	public void openClientForwarding( SFTPServerOpenClientForwardingEvent e );
	public void openCommand( SFTPServerOpenCommandEvent e );
	public void openFile( SFTPServerOpenFileEvent e );
	public void openServerForwarding( SFTPServerOpenServerForwardingEvent e );
	public void openShell( SFTPServerOpenShellEvent e );
	public void readFile( SFTPServerReadFileEvent e );
	public void remove( SFTPServerRemoveEvent e );
	public void renameFile( SFTPServerRenameFileEvent e );
	public void requestAttributes( SFTPServerRequestAttributesEvent e );
	public void serverForwardingCancel( SFTPServerServerForwardingCancelEvent e );
	public void serverForwardingOpenFailed( SFTPServerServerForwardingOpenFailedEvent e );
	public void serverForwardingRequest( SFTPServerServerForwardingRequestEvent e );
	public void sessionClosed( SFTPServerSessionClosedEvent e );
	public void sessionEstablished( SFTPServerSessionEstablishedEvent e );
	public void setAttributes( SFTPServerSetAttributesEvent e );
	public void supercoreIntercept( SFTPServerSupercoreInterceptEvent e );
	public void translatePath( SFTPServerTranslatePathEvent e );
	public void writeFile( SFTPServerWriteFileEvent e );
}
