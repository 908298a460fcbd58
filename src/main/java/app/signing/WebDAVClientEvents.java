/*
 * Callback set for a WebDAV client's TLS, progress, listing, external signing, notification and
 * error events.
 */
package app.signing;

public interface WebDAVClientEvents {

    /**
     * Array parameters such as abort, accept, cancel and signedData let a void handler hand a
     * value back to the code that fired the event.
     */
    void fireTLSHandshake(String serverHost, boolean[] abort);

    void fireTLSPSK(String serverHost, String hint);

    void fireTLSCertNeeded(String host, String caNames);

    void fireTLSCertValidate(String serverHost, String serverIp, boolean[] accept);

    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);

    void fireTLSShutdown(String host);

    void fireError(int errorCode, String description);

    void fireProgress(long total, long current, boolean[] cancel);

    void fireListEntry(String entry);

    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);

    void fireNotification(String eventId, String eventParam);

    void fireOperationError(String operation, String errorCode, String description, String details);
}
