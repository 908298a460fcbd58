/*
 * Declares the callbacks a connection-based file server reports through: connection setup and
 * teardown, errors and notifications, TLS and login checks, incoming commands and replies, and
 * file operations. Every callback that takes a connection handle identifies the session by that
 * long value. Array parameters act as out-values, so an implementation answers by writing into
 * them rather than by returning a value. Several file operations come as Before, plain and After
 * variants, each carrying an int array as a result slot, while directory listing runs through
 * BeforeFind, FindInit, FindNext and FindClose.
 */
package app.signing;

public interface FileEventListener {
    void fireError(long connHandle, int errorCode, boolean fatal, boolean recoverable, String message);

    void fireConnect(long connHandle, String host, int port);

    void fireDisconnect(long connHandle);

    void fireNotification(String notificationType, String message);

    /**
     * The handler signals its decision by writing into shouldContinue; the method itself returns
     * nothing.
     */
    void fireTLSCertValidate(long connHandle, boolean[] shouldContinue);

    /**
     * additionalInfo is a String array, so the handler can hand text back alongside the continue
     * flag.
     */
    void fireAuthAttempt(long connHandle, String host, String username, boolean[] shouldContinue, String[] additionalInfo);

    /**
     * Raised with only an endpoint string and flags, before any connection handle exists; deny
     * carries the handler's answer.
     */
    void fireAccept(String remoteEndpoint, int flags, boolean[] deny);

    void fireCommandReceived(long connHandle, String command, String params, boolean[] handleCommand);

    /**
     * The handler places its answer in response, the only way a value flows back from this call.
     */
    void fireExternalSign(long connHandle, String operationId, String hashAlgorithm, String params, String command, String[] response);

    /**
     * handleReply and replyLines are both writable, so the handler can change the reply lines as
     * well as report how they were handled.
     */
    void fireBeforeSendReply(long connHandle, int[] handleReply, String[] replyLines, String delimiter);

    void fireCommandProcessed(long connHandle, String command, String params, int resultCode);

    void fireUploadBegin(long connHandle, String path);

    void fireDownloadBegin(long connHandle, String path);

    void fireUploadProgress(long connHandle, String path, long position, long total);

    void fireDownloadProgress(long connHandle, String path, long position, long total);

    void fireUploadEnd(long connHandle, String path);

    void fireDownloadEnd(long connHandle, String path);

    void fireTransferCompleted(long connHandle, int[] result);

    void fireBeforeFind(long connHandle, String directory, int[] result);

    /**
     * Unlike fireBeforeFind, the directory arrives as an array, so the handler can replace it
     * before the listing starts.
     */
    void fireFindInit(long connHandle, String[] directory, int[] result);

    void fireFindNext(long connHandle, int[] result);

    void fireFindClose(long connHandle, int[] result);

    void fireBeforeRequestAttributes(long connHandle, String path, int[] result);

    void fireRequestAttributes(long connHandle, String path, int[] result);

    void fireAfterRequestAttributes(long connHandle, String path, int[] result);

    void fireBeforeRenameFile(long connHandle, String fromPath, String toPath, int[] result);

    void fireRenameFile(long connHandle, String fromPath, String toPath, int[] result);

    void fireAfterRenameFile(long connHandle, String fromPath, String toPath, int[] result);

    void fireBeforeRemoveFile(long connHandle, String path, int[] result);

    void fireRemoveFile(long connHandle, String path, int[] result);

    void fireAfterRemoveFile(long connHandle, String path, int[] result);

    void fireBeforeCreateDirectory(long connHandle, String path, int[] result);

    /**
     * Takes pathParts as an array while the Before and After variants take a single path string;
     * the remove and change directory callbacks follow the same split.
     */
    void fireCreateDirectory(long connHandle, String[] pathParts, int[] result);

    void fireAfterCreateDirectory(long connHandle, String path, int[] result);

    void fireBeforeRemoveDirectory(long connHandle, String path, int[] result);

    void fireRemoveDirectory(long connHandle, String[] pathParts, int[] result);

    void fireAfterRemoveDirectory(long connHandle, String path, int[] result);

    void fireBeforeChangeDirectory(long connHandle, String path, int[] result);

    void fireChangeDirectory(long connHandle, String[] pathParts, int[] result);

    void fireAfterChangeDirectory(long connHandle, String path, int[] result);

    /**
     * length is a long here, while fireReadFile takes only an int length per call.
     */
    void fireBeforeDownloadFile(long connHandle, String path, long length, int[] result);

    void fireDownloadFile(long connHandle, String path, long length, int[] result);

    void fireReadFile(long connHandle, int length, int[] result);

    void fireBeforeUploadFile(long connHandle, String path, long length, boolean isResume, int[] result);

    void fireUploadFile(long connHandle, String path, long length, boolean isResume, int[] result);

    /**
     * Carries no path or data, only the connection handle and the result slot.
     */
    void fireWriteFile(long connHandle, int[] result);
}
