package app.signing;

// Protocol event callbacks
public interface ProtocolEventListener {
    /**
     * Array parameters such as bRetry and value5 let an implementation return values to the
     * caller.
     */
    void fireRequest(byte[] data);
    void fireResponse(byte[] data);
    void fireTLSHandshake(String msg, boolean[] bRetry);
    void fireTLSCertValidate(String certificate, String s, boolean[] bRetry);
    void fireTLSCertNeeded(String s1, String s2);
    void fireTLSEstablished(String s1, String s2, String s3, byte[] b, boolean[] bRetry);
    void fireTLSShutdown(String s);
    void fireTLSPSK(String s1, String s2);
    void fireNotification(String s1, String s2);
    void fireExternalSign(String value1, String value2, String value3, String value4, String[] value5);
}
