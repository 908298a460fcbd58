package app.signing;

/**
 * Low-level listener interface for connection-level events (accept, auth, TLS, connect, disconnect, error, notifications).
 */
public interface TSPServerEvents {

    /**
     * The signatures of fireAccept, fireAuthAttempt, fireConnect and fireError match those in
     * KMIPServerEvents, so a class implementing both interfaces has one method serving each
     * pair.
     */
    void fireAccept(String host, int timeout, boolean[] altOut);

    void fireAuthAttempt(long handle, String context, String apiVersion, String host, String command, String strPrincipal, boolean[] out);

    void fireConnect(long handle, String sessionId, int protocolVersion);

    void fireDisconnect(long handle);

    void fireError(long handle, int deadline, boolean required, boolean state, String oid);

    void fireNotification(String sourceUrl, String message);

    void fireTLSCertValidate(long handle, boolean[] aux);

    void fireTLSEstablished(long handle);

    void fireTLSShutdown(long handle);

    void fireTimestampRequest(long handle, String url,  byte[] content, String[] resultHolder, boolean[] aux);

}
