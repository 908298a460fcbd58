/*
 * Declares the callbacks a client raises during authentication, command exchange, progress,
 * errors, notifications, external signing and each TLS stage. Parameters typed boolean[] or
 * String[] are arrays, so an implementation can write into an element that the caller reads back
 * after the call returns.
 */
package app.signing;

public interface ClientEventListener {

    void fireAuthFailed(String param1, int param2, String param3, String param4, boolean[] cancel);

    void fireAuthStart(String name);

    void fireAuthSucceeded(String param1);

    void fireCommand(String param1);

    void fireCommandReply(String param1, String param2);

    void fireCommandReplyData(String param1, String param2);

    void fireError(int param1, String param2);

    void fireExternalSign(String param1, String param2, String param3, String param4, String[] values);

    void fireNotification(String param1, String param2);

    void fireProgress(long param1, long param2, boolean[] cancel);

    void fireTLSCertNeeded(String param1, String param2);

    void fireTLSCertValidate(String param1, String param2, boolean[] cancel);

    void fireTLSEstablished(String param1, String param2, String param3, byte[] data, boolean[] cancel);

    void fireTLSHandshake(String param1, boolean[] cancel);

    void fireTLSPSK(String param1, String param2);

    void fireTLSShutdown(String param1);
}
