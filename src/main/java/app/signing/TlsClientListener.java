/*
 * Declares the callbacks of a single TLS client link: errors, notifications, certificate request
 * and validation, handshake, pre-shared key, shutdown and external signing. No method takes a
 * connection id; host and port arrive as Strings.
 */
package app.signing;

public interface TlsClientListener {
    void fireError(int errorCode, boolean fatal, boolean remote, String message);

    void fireNotification(String eventID, String eventParam);

    void fireTLSCertNeeded(String host, String port);

    void fireTLSCertValidate(String host, String port, boolean[] grava);

    void fireTLSEstablished(String host, String port, String version, byte[] ticket, boolean[] reused);

    void fireTLSHandshake(String host, boolean[] grava);

    void fireTLSPSK(String hintArg, String identityArg);

    void fireTLSShutdown(String host);

    void fireExternalSign(String kind, String key, String method, String payload, String[] output);
}
