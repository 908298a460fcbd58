/*
 * Declares fifty-one callbacks, one per FTP server event class, each taking a single event object
 * whose public fields a handler reads and may overwrite. As an interface extending EventListener
 * with no default methods, any implementing class must define every callback, even with an empty
 * body. Many operations come in sets, such as beforeRemoveFile, removeFile and afterRemoveFile,
 * and most of the event classes carry a connectionID so a handler can relate separate calls to one
 * client connection.
 */
package obnorix;

public interface FTPServerEventListener extends java.util.EventListener {
    void accept(FTPServerAcceptEvent event);
    void authAttempt(FTPServerAuthAttemptEvent event);
    void externalSign(FTPServerExternalSignEvent event);
    /**
     * Its event carries id, opId and an untyped obj, but no connectionID.
     */
    void supercoreIntercept(FTPServerSupercoreInterceptEvent event);
    /**
     * Java method names are case-sensitive, so an implementation must spell TLSShutdown and the
     * other TLS callbacks with these same capitals.
     */
    void TLSShutdown(FTPServerTLSShutdownEvent event);
    void readFile(FTPServerReadFileEvent event);
    void writeFile(FTPServerWriteFileEvent event);
    void disconnect(FTPServerDisconnectEvent event);
    void commandReceived(FTPServerCommandReceivedEvent event);
    void commandProcessed(FTPServerCommandProcessedEvent event);
    void uploadBegin(FTPServerUploadBeginEvent event);
    void beforeUploadFile(FTPServerBeforeUploadFileEvent event);
    void uploadFile(FTPServerUploadFileEvent event);
    void uploadEnd(FTPServerUploadEndEvent event);
    void uploadProgress(FTPServerUploadProgressEvent event);
    void changeDirectory(FTPServerChangeDirectoryEvent event);
    void beforeChangeDirectory(FTPServerBeforeChangeDirectoryEvent event);
    void afterChangeDirectory(FTPServerAfterChangeDirectoryEvent event);
    void createDirectory(FTPServerCreateDirectoryEvent event);
    void beforeCreateDirectory(FTPServerBeforeCreateDirectoryEvent event);
    void afterCreateDirectory(FTPServerAfterCreateDirectoryEvent event);
    void removeDirectory(FTPServerRemoveDirectoryEvent event);
    void beforeRemoveDirectory(FTPServerBeforeRemoveDirectoryEvent event);
    void afterRemoveDirectory(FTPServerAfterRemoveDirectoryEvent event);
    void removeFile(FTPServerRemoveFileEvent event);
    void beforeRemoveFile(FTPServerBeforeRemoveFileEvent event);
    void afterRemoveFile(FTPServerAfterRemoveFileEvent event);
    void requestAttributes(FTPServerRequestAttributesEvent event);
    void beforeRequestAttributes(FTPServerBeforeRequestAttributesEvent event);
    void afterRequestAttributes(FTPServerAfterRequestAttributesEvent event);
    void renameFile(FTPServerRenameFileEvent event);
    void beforeRenameFile(FTPServerBeforeRenameFileEvent event);
    void afterRenameFile(FTPServerAfterRenameFileEvent event);
    /**
     * The notification event holds only eventID and eventParam strings, so this callback cannot
     * tell which connection it concerns.
     */
    void notification(FTPServerNotificationEvent event);
    void findInit(FTPServerFindInitEvent event);
    void findNext(FTPServerFindNextEvent event);
    void findClose(FTPServerFindCloseEvent event);
    void beforeFind(FTPServerBeforeFindEvent event);
    void connect(FTPServerConnectEvent event);
    void downloadBegin(FTPServerDownloadBeginEvent event);
    void beforeDownloadFile(FTPServerBeforeDownloadFileEvent event);
    void downloadFile(FTPServerDownloadFileEvent event);
    void downloadEnd(FTPServerDownloadEndEvent event);
    void downloadProgress(FTPServerDownloadProgressEvent event);
    void transferCompleted(FTPServerTransferCompletedEvent event);
    void TLSHandshake(FTPServerTLSHandshakeEvent event);
    void TLSEstablished(FTPServerTLSEstablishedEvent event);
    void TLSCertValidate(FTPServerTLSCertValidateEvent event);
    void TLSPSK(FTPServerTLSPSKEvent event);
    void error(FTPServerErrorEvent event);
    void beforeSendReply(FTPServerBeforeSendReplyEvent event);
}
