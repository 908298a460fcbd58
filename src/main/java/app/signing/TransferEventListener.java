/*
 * Callbacks a transfer component raises for control-channel traffic, errors, external signing,
 * file operations, listings, progress and TLS session stages. Each one-element array parameter is
 * an in/out reference: the implementation writes into element 0 to change the outcome, for example
 * to skip or cancel a file operation, replace a file name, supply signed data or abort a TLS
 * session.
 */
package app.signing;

public interface TransferEventListener {
    void fireControlReceive(String text);

    void fireControlSend(String text);

    void fireError(int errorCode, String description);

    void fireExternalSign(String operationId, String hashAlgorithm, String parameters, String data, String[] signedDataRef);

    void fireFileNameChangeNeeded(String[] fileNameRef, boolean[] forceRef);

    void fireFileOperation(int operation, String localFile, String remoteFile, boolean[] skipRef, boolean[] cancelRef);

    void fireFileOperationResult(int operation, String localFile, String remoteFile, int errorCode, String comment, boolean[] cancelRef);

    void fireListEntry(String fileName);

    void fireNotification(String eventId, String eventParam);

    void fireProgress(long total, long current, boolean[] cancelRef);

    void fireTLSCertNeeded(String host, String caNames);

    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] acceptRef);

    void fireTLSEstablished(String host, String version, String cipherSuite, byte[] connectionId, boolean[] abortRef);

    void fireTLSHandshake(String host, boolean[] abortRef);

    void fireTLSPSK(String host, String hint);

    void fireTLSShutdown(String host);

    void fireTextDataLine(String textLine);
}
