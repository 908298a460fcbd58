package app.signing;

/**
 * Event callbacks for notifications, TLS certificate validation and
 * timestamp requests.
 */
public interface MessageTimestamperEvents {
    void fireNotification(String label, String detail);
    /**
     * Array parameters act as holders the listener can write its answer into.
     */
    void fireTLSCertValidate(String host, String certInfo, boolean[] accept);
    void fireTimestampRequest(String url, String tsaPolicy, String[] digest, boolean[] autoAccept);
}
