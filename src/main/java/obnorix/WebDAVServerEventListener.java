/*
 * Declares one callback per server event, each taking the matching event object whose public
 * fields hold the data. It has no default methods, so an implementation must supply every
 * callback. Many operations come as a before, main and after trio. Every before event except
 * beforeRequest carries an action code, and every after event carries an operation status, both
 * zero when constructed.
 */
package obnorix;

public interface WebDAVServerEventListener extends java.util.EventListener {

  void TLSCertValidate(WebDAVServerTLSCertValidateEvent e);

  void TLSEstablished(WebDAVServerTLSEstablishedEvent e);

  void TLSHandshake(WebDAVServerTLSHandshakeEvent e);

  void TLSPSK(WebDAVServerTLSPSKEvent e);

  void TLSShutdown(WebDAVServerTLSShutdownEvent e);

  /**
   * Its event has no connection ID, only the remote address and port, and an accept flag that
   * starts false.
   */
  void accept(WebDAVServerAcceptEvent e);

  void afterBrowse(WebDAVServerAfterBrowseEvent e);

  void afterCopyObject(WebDAVServerAfterCopyObjectEvent e);

  void afterCreateCalendar(WebDAVServerAfterCreateCalendarEvent e);

  void afterCreateCollection(WebDAVServerAfterCreateCollectionEvent e);

  void afterCustomRequest(WebDAVServerAfterCustomRequestEvent e);

  void afterLockObject(WebDAVServerAfterLockObjectEvent e);

  void afterRefreshLock(WebDAVServerAfterRefreshLockEvent e);

  void afterRemoveObject(WebDAVServerAfterRemoveObjectEvent e);

  void afterRenameObject(WebDAVServerAfterRenameObjectEvent e);

  void afterSetAttributes(WebDAVServerAfterSetAttributesEvent e);

  void afterUnlockObject(WebDAVServerAfterUnlockObjectEvent e);

  /**
   * The event carries the supplied username and password as plain string fields, and its allow
   * flag starts false.
   */
  void authAttempt(WebDAVServerAuthAttemptEvent e);

  void beforeBrowse(WebDAVServerBeforeBrowseEvent e);

  void beforeCopyObject(WebDAVServerBeforeCopyObjectEvent e);

  void beforeCreateCalendar(WebDAVServerBeforeCreateCalendarEvent e);

  void beforeCreateCollection(WebDAVServerBeforeCreateCollectionEvent e);

  void beforeCustomRequest(WebDAVServerBeforeCustomRequestEvent e);

  void beforeDownloadObject(WebDAVServerBeforeDownloadObjectEvent e);

  void beforeLockObject(WebDAVServerBeforeLockObjectEvent e);

  void beforeRefreshLock(WebDAVServerBeforeRefreshLockEvent e);

  void beforeRemoveObject(WebDAVServerBeforeRemoveObjectEvent e);

  void beforeRenameObject(WebDAVServerBeforeRenameObjectEvent e);

  /**
   * Unlike the other before events, this one carries an accept flag, false at construction, rather
   * than an action code.
   */
  void beforeRequest(WebDAVServerBeforeRequestEvent e);

  void beforeSetAttributes(WebDAVServerBeforeSetAttributesEvent e);

  void beforeUnlockObject(WebDAVServerBeforeUnlockObjectEvent e);

  void beforeUploadObject(WebDAVServerBeforeUploadObjectEvent e);

  void clearAttribute(WebDAVServerClearAttributeEvent e);

  void connect(WebDAVServerConnectEvent e);

  void copyObject(WebDAVServerCopyObjectEvent e);

  void createCalendar(WebDAVServerCreateCalendarEvent e);

  void createCollection(WebDAVServerCreateCollectionEvent e);

  void customRequest(WebDAVServerCustomRequestEvent e);

  /**
   * The event holds a raw byte buffer, null until assigned.
   */
  void data(WebDAVServerDataEvent e);

  void disconnect(WebDAVServerDisconnectEvent e);

  void downloadObject(WebDAVServerDownloadObjectEvent e);

  void downloadObjectCompleted(WebDAVServerDownloadObjectCompletedEvent e);

  /**
   * The event keeps separate fatal and remote flags, both false by default, next to the numeric
   * code.
   */
  void error(WebDAVServerErrorEvent e);

  void externalSign(WebDAVServerExternalSignEvent e);

  void fileError(WebDAVServerFileErrorEvent e);

  void headersPrepared(WebDAVServerHeadersPreparedEvent e);

  void listAttributes(WebDAVServerListAttributesEvent e);

  void listSubObjects(WebDAVServerListSubObjectsEvent e);

  void lockObject(WebDAVServerLockObjectEvent e);

  /**
   * Its event has no connection ID, only event ID and parameter strings.
   */
  void notification(WebDAVServerNotificationEvent e);

  void queryQuota(WebDAVServerQueryQuotaEvent e);

  void readAttribute(WebDAVServerReadAttributeEvent e);

  void readObject(WebDAVServerReadObjectEvent e);

  void refreshLock(WebDAVServerRefreshLockEvent e);

  void removeObject(WebDAVServerRemoveObjectEvent e);

  void renameObject(WebDAVServerRenameObjectEvent e);

  void resourceAccess(WebDAVServerResourceAccessEvent e);

  void setAttribute(WebDAVServerSetAttributeEvent e);

  void supercoreIntercept(WebDAVServerSupercoreInterceptEvent e);

  void unlockObject(WebDAVServerUnlockObjectEvent e);

  void uploadObject(WebDAVServerUploadObjectEvent e);

  void uploadObjectCompleted(WebDAVServerUploadObjectCompletedEvent e);

  void writeObject(WebDAVServerWriteObjectEvent e);

}
