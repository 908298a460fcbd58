/*
 * Declares the callbacks a connection-level component raises, each keyed by a long connection id
 * except fireAccept and fireNotification. One-element arrays such as reject, bRetry, the two
 * fireTLSPSK strings and the last fireExternalSign value act as out-parameters, so the implementer
 * can hand a decision back.
 */
package app.signing;

public interface ConnectionEventListener {
    void fireConnect(long connId, String remoteAddress, int errorCode);
    void fireDisconnect(long connId);
    void fireAccept(String remoteHost, int remotePort, boolean[] reject);
    void fireData(long connId, byte[] data);
    void fireError(long connId, int errorCode, boolean isWarning, boolean bRetry, String s);
    void fireTLSHandshake(long connId, String msg, boolean[] bRetry);
    void fireTLSCertValidate(long connId, boolean[] bRetry);
    void fireTLSEstablished(long connId);
    void fireTLSShutdown(long connId);
    void fireTLSPSK(long connId, String hint, String[] s1, String[] s2);
    void fireNotification(String s1, String s2);
    void fireExternalSign(long connId, String value1, String value2, String value3, String value4, String[] value5);
}
