/*
 * Implements WebDAVServerEventListener with an empty body for each handler, so every event
 * delivered here is ignored and its object left as received. The handlers fall into groups: TLS
 * events, connection events, before and after pairs around object operations, the operations
 * themselves such as copy, lock and upload, and attribute reads and writes. A subclass overrides
 * only the groups it cares about and inherits no-ops for the rest.
 */
package obnorix;

/**
 * Holds no fields, so nothing links one handler call to another; any state a subclass keeps
 * between, say, beforeUploadObject and uploadObjectCompleted must live in the subclass.
 */
public class DefaultWebDAVServerEventListener implements WebDAVServerEventListener {

	public void TLSCertValidate(WebDAVServerTLSCertValidateEvent e) {}

	public void TLSEstablished(WebDAVServerTLSEstablishedEvent e) {}

	public void TLSHandshake(WebDAVServerTLSHandshakeEvent e) {}

	public void TLSPSK(WebDAVServerTLSPSKEvent e) {}

	public void TLSShutdown(WebDAVServerTLSShutdownEvent e) {}

	public void accept(WebDAVServerAcceptEvent e) {}

	/**
	 * Each after handler is independent of its before partner in this class; overriding
	 * beforeBrowse alone leaves afterBrowse a no-op, and the reverse holds too.
	 */
	public void afterBrowse(WebDAVServerAfterBrowseEvent e) {}

	public void afterCopyObject(WebDAVServerAfterCopyObjectEvent e) {}

	public void afterCreateCalendar(WebDAVServerAfterCreateCalendarEvent e) {}

	public void afterCreateCollection(WebDAVServerAfterCreateCollectionEvent e) {}

	public void afterCustomRequest(WebDAVServerAfterCustomRequestEvent e) {}

	public void afterLockObject(WebDAVServerAfterLockObjectEvent e) {}

	public void afterRefreshLock(WebDAVServerAfterRefreshLockEvent e) {}

	public void afterRemoveObject(WebDAVServerAfterRemoveObjectEvent e) {}

	public void afterRenameObject(WebDAVServerAfterRenameObjectEvent e) {}

	public void afterSetAttributes(WebDAVServerAfterSetAttributesEvent e) {}

	public void afterUnlockObject(WebDAVServerAfterUnlockObjectEvent e) {}

	public void authAttempt(WebDAVServerAuthAttemptEvent e) {}

	/**
	 * Overrides here may not throw checked exceptions, because the methods they replace declare
	 * none, so a checked failure must be caught or wrapped in an unchecked exception.
	 */
	public void beforeBrowse(WebDAVServerBeforeBrowseEvent e) {}

	public void beforeCopyObject(WebDAVServerBeforeCopyObjectEvent e) {}

	public void beforeCreateCalendar(WebDAVServerBeforeCreateCalendarEvent e) {}

	public void beforeCreateCollection(WebDAVServerBeforeCreateCollectionEvent e) {}

	public void beforeCustomRequest(WebDAVServerBeforeCustomRequestEvent e) {}

	public void beforeDownloadObject(WebDAVServerBeforeDownloadObjectEvent e) {}

	public void beforeLockObject(WebDAVServerBeforeLockObjectEvent e) {}

	public void beforeRefreshLock(WebDAVServerBeforeRefreshLockEvent e) {}

	public void beforeRemoveObject(WebDAVServerBeforeRemoveObjectEvent e) {}

	public void beforeRenameObject(WebDAVServerBeforeRenameObjectEvent e) {}

	public void beforeRequest(WebDAVServerBeforeRequestEvent e) {}

	public void beforeSetAttributes(WebDAVServerBeforeSetAttributesEvent e) {}

	public void beforeUnlockObject(WebDAVServerBeforeUnlockObjectEvent e) {}

	public void beforeUploadObject(WebDAVServerBeforeUploadObjectEvent e) {}

	public void clearAttribute(WebDAVServerClearAttributeEvent e) {}

	public void connect(WebDAVServerConnectEvent e) {}

	public void copyObject(WebDAVServerCopyObjectEvent e) {}

	public void createCalendar(WebDAVServerCreateCalendarEvent e) {}

	public void createCollection(WebDAVServerCreateCollectionEvent e) {}

	public void customRequest(WebDAVServerCustomRequestEvent e) {}

	public void data(WebDAVServerDataEvent e) {}

	public void disconnect(WebDAVServerDisconnectEvent e) {}

	/**
	 * downloadObject and downloadObjectCompleted, like uploadObject and uploadObjectCompleted, are
	 * separate empty methods, so overriding one of a pair does not bring in the other.
	 */
	public void downloadObject(WebDAVServerDownloadObjectEvent e) {}

	public void downloadObjectCompleted(WebDAVServerDownloadObjectCompletedEvent e) {}

	public void error(WebDAVServerErrorEvent e) {}

	public void externalSign(WebDAVServerExternalSignEvent e) {}

	public void fileError(WebDAVServerFileErrorEvent e) {}

	public void headersPrepared(WebDAVServerHeadersPreparedEvent e) {}

	public void listAttributes(WebDAVServerListAttributesEvent e) {}

	public void listSubObjects(WebDAVServerListSubObjectsEvent e) {}

	public void lockObject(WebDAVServerLockObjectEvent e) {}

	public void notification(WebDAVServerNotificationEvent e) {}

	public void queryQuota(WebDAVServerQueryQuotaEvent e) {}

	/**
	 * Attribute handlers such as readAttribute, setAttribute and clearAttribute do nothing here,
	 * so the event comes back with whatever it held when passed in.
	 */
	public void readAttribute(WebDAVServerReadAttributeEvent e) {}

	public void readObject(WebDAVServerReadObjectEvent e) {}

	public void refreshLock(WebDAVServerRefreshLockEvent e) {}

	public void removeObject(WebDAVServerRemoveObjectEvent e) {}

	public void renameObject(WebDAVServerRenameObjectEvent e) {}

	public void resourceAccess(WebDAVServerResourceAccessEvent e) {}

	public void setAttribute(WebDAVServerSetAttributeEvent e) {}

	public void supercoreIntercept(WebDAVServerSupercoreInterceptEvent e) {}

	public void unlockObject(WebDAVServerUnlockObjectEvent e) {}

	public void uploadObject(WebDAVServerUploadObjectEvent e) {}

	public void uploadObjectCompleted(WebDAVServerUploadObjectCompletedEvent e) {}

	/**
	 * As with every handler above, e is never dereferenced, so a null argument causes no exception
	 * in this class.
	 */
	public void writeObject(WebDAVServerWriteObjectEvent e) {}

}
