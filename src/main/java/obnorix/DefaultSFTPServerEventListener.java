/*
 * Implements SFTPServerEventListener with every callback left empty, so an instance ignores all
 * events, including those whose names suggest a before or after step. A subclass can override just
 * the callbacks it needs and inherit no-ops for the rest. With no fields declared, instances hold
 * no state and no call depends on an earlier one.
 */
package obnorix;

/**
 * Public, non-final and with the implicit no-argument constructor, so it can be used as is or
 * extended anonymously.
 */
public class DefaultSFTPServerEventListener implements SFTPServerEventListener {
	/**
	 * Empty body: e is neither read nor modified, so null passes through without error.
	 */
	public void accept(SFTPServerAcceptEvent e) {
	}
	public void afterCreateDirectory(SFTPServerAfterCreateDirectoryEvent e) {
	}
	public void afterRemove(SFTPServerAfterRemoveEvent e) {
	}
	public void afterRenameFile(SFTPServerAfterRenameFileEvent e) {
	}
	public void afterRequestAttributes(SFTPServerAfterRequestAttributesEvent e) {
	}
	public void afterSetAttributes(SFTPServerAfterSetAttributesEvent e) {
	}
	public void authAttempt(SFTPServerAuthAttemptEvent e) {
	}
	public void authFailed(SFTPServerAuthFailedEvent e) {
	}
	public void authPassword(SFTPServerAuthPasswordEvent e) {
	}
	public void authPublicKey(SFTPServerAuthPublicKeyEvent e) {
	}
	public void authSucceeded(SFTPServerAuthSucceededEvent e) {
	}
	public void beforeCreateDirectory(SFTPServerBeforeCreateDirectoryEvent e) {
	}
	/**
	 * Does nothing with e, so whatever the event carries is left as the caller set it.
	 */
	public void beforeDownloadFile(SFTPServerBeforeDownloadFileEvent e) {
	}
	public void beforeFind(SFTPServerBeforeFindEvent e) {
	}
	public void beforeOpenClientForwarding(SFTPServerBeforeOpenClientForwardingEvent e) {
	}
	public void beforeOpenCommand(SFTPServerBeforeOpenCommandEvent e) {
	}
	public void beforeOpenServerForwarding(SFTPServerBeforeOpenServerForwardingEvent e) {
	}
	public void beforeOpenShell(SFTPServerBeforeOpenShellEvent e) {
	}
	public void beforeRemove(SFTPServerBeforeRemoveEvent e) {
	}
	public void beforeRenameFile(SFTPServerBeforeRenameFileEvent e) {
	}
	public void beforeRequestAttributes(SFTPServerBeforeRequestAttributesEvent e) {
	}
	public void beforeSetAttributes(SFTPServerBeforeSetAttributesEvent e) {
	}
	/**
	 * To take effect, an override must use this same parameter type; a different one would
	 * overload it, and this empty version would keep answering interface calls.
	 */
	public void beforeUploadFile(SFTPServerBeforeUploadFileEvent e) {
	}
	public void closeClientForwarding(SFTPServerCloseClientForwardingEvent e) {
	}
	public void closeCommand(SFTPServerCloseCommandEvent e) {
	}
	public void closeFile(SFTPServerCloseFileEvent e) {
	}
	public void closeServerForwarding(SFTPServerCloseServerForwardingEvent e) {
	}
	public void closeShell(SFTPServerCloseShellEvent e) {
	}
	public void connect(SFTPServerConnectEvent e) {
	}
	public void createDirectory(SFTPServerCreateDirectoryEvent e) {
	}
	public void disconnect(SFTPServerDisconnectEvent e) {
	}
	/**
	 * Empty, so nothing is logged, rethrown or counted here; any handling must live in an
	 * override.
	 */
	public void error(SFTPServerErrorEvent e) {
	}
	public void externalSign(SFTPServerExternalSignEvent e) {
	}
	public void findClose(SFTPServerFindCloseEvent e) {
	}
	public void findFirst(SFTPServerFindFirstEvent e) {
	}
	public void findNext(SFTPServerFindNextEvent e) {
	}
	public void listeningStarted(SFTPServerListeningStartedEvent e) {
	}
	public void listeningStopped(SFTPServerListeningStoppedEvent e) {
	}
	public void notification(SFTPServerNotificationEvent e) {
	}
	public void openClientForwarding(SFTPServerOpenClientForwardingEvent e) {
	}
	/**
	 * No throws clause, so an override cannot add checked exceptions.
	 */
	public void openCommand(SFTPServerOpenCommandEvent e) {
	}
	public void openFile(SFTPServerOpenFileEvent e) {
	}
	public void openServerForwarding(SFTPServerOpenServerForwardingEvent e) {
	}
	public void openShell(SFTPServerOpenShellEvent e) {
	}
	public void readFile(SFTPServerReadFileEvent e) {
	}
	public void remove(SFTPServerRemoveEvent e) {
	}
	public void renameFile(SFTPServerRenameFileEvent e) {
	}
	public void requestAttributes(SFTPServerRequestAttributesEvent e) {
	}
	public void serverForwardingCancel(SFTPServerServerForwardingCancelEvent e) {
	}
	public void serverForwardingOpenFailed(SFTPServerServerForwardingOpenFailedEvent e) {
	}
	/**
	 * Returns at once with no side effects.
	 */
	public void serverForwardingRequest(SFTPServerServerForwardingRequestEvent e) {
	}
	public void sessionClosed(SFTPServerSessionClosedEvent e) {
	}
	public void sessionEstablished(SFTPServerSessionEstablishedEvent e) {
	}
	public void setAttributes(SFTPServerSetAttributesEvent e) {
	}
	public void supercoreIntercept(SFTPServerSupercoreInterceptEvent e) {
	}
	public void translatePath(SFTPServerTranslatePathEvent e) {
	}
	/**
	 * An override does not need to call super, because this version has no effect.
	 */
	public void writeFile(SFTPServerWriteFileEvent e) {
	}	
}
