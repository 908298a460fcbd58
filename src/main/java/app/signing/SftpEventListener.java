/*
 * Callbacks a session can raise for authentication attempts and outcomes, banners, disconnects,
 * errors, host key checks, listing entries, file operations and transfer progress. Parameters
 * typed boolean[], String[] or int[] are the only way a handler's writes can reach the caller,
 * since Java passes arguments by value.
 */
package app.signing;

public interface SftpEventListener {
    void fireAuthAttempt(int authType);

    void fireAuthFailed(int authType);

    void fireAuthSucceeded();

    void fireBanner(byte[] banner, byte[] lang);

    void fireDisconnect(int mode);

    void fireError(int errorClass, String message);

    void fireFileNameChangeNeeded(String[] fileName, boolean[] rename);

    void fireFileOperation(int operation, String name, String accept, boolean[] cancel, boolean[] silent);

    void fireFileOperationResult(int handle, String remoteFile, String op, int status, String statusText, boolean[] rename);

    void fireKnownKeyReceived(String user, int keyID, String hostKeyID);

    void fireListEntry(String entry);

    void firePasswordChangeRequest(String user, String[] password, boolean[] cancel);

    void firePrivateKeyNeeded(boolean[] connect);

    void fireProgress(long totalBytes, long transferredBytes, boolean[] cancel);

    void fireUnknownKeyReceived(String issConID, int result, String message, int[] handle);
}
