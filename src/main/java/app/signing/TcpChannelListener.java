/*
 * Declares the callbacks of a TCP channel with optional TLS: connection lifecycle, received data,
 * errors and TLS stages, each keyed by connId except fireAccept and fireNotification.
 */
package app.signing;

public interface TcpChannelListener {
    void fireConnect(long connId, String host, int port);

    void fireDisconnect(long connId);

    void fireAccept(String host, int port, boolean[] grava);

    void fireData(long connId, byte[] data);

    void firePlainData(long connId, byte[] sourceData);

    void fireError(long connId, int errorCode, boolean fatal, boolean remote, String message);

    void fireTLSCertValidate(long connId, boolean[] grava);

    void fireTLSEstablished(long connId);

    void fireTLSHandshake(long connId, String host, boolean[] grava);

    void fireTLSShutdown(long connId);

    /**
     * hint arrives as a plain String, while identity and psk are arrays the implementation can
     * fill.
     */
    void fireTLSPSK(long connId, String hint, String[] identity, String[] psk);

    void fireNotification(String eventID, String eventParam);
}
