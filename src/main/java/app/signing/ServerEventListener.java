/*
 * Declares the callbacks a server raises toward its listener, most of them keyed by a peer id.
 * They cover accepting, connecting and disconnecting; the TLS handshake, certificate validation
 * and shutdown; authentication attempts; status requests; errors; and notifications.
 */
package app.signing;

/**
 * Outbound event callbacks delivered to the registered listener.
 */
public interface ServerEventListener {
    void fireConnect(long peerId, String addressText, int port);

    void fireError(long peerId, int criticality, boolean recoverable, boolean remoteFailure, String description);

    void fireStatusRequest(long peerId, String statusUrl, byte[] certificateId,
                           byte[] revocationDate, byte[] requestBody,
                           int[] reasons, int[] codes,
                           String[] headerNames, String[] headerValues, String[] extra);

    void fireDisconnect(long peerId);

    void fireTLSCertValidate(long peerId, boolean[] verdict);

    void fireAuthAttempt(long peerId, String user, String verifier, String realm, String scheme, String detail, boolean[] verdict);

    /**
     * Unlike the per-peer callbacks, accept and notification carry no peer id.
     */
    void fireAccept(String addressText, int port, boolean[] verdict);

    void fireNotification(String feature, String remark);

    void fireTLSShutdown(long peerId);

    void fireTLSEstablished(long peerId);
}
