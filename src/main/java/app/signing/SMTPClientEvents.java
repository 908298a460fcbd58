/*
 * Declares the callbacks an SMTP client raises: errors, progress, command traffic, authentication
 * outcome, notifications, TLS stages and external signing. Array parameters such as cancel, retry,
 * grava and output are references the implementation can write into, and the caller can read them
 * after the call returns.
 */
package app.signing;

public interface SMTPClientEvents {
    void fireError(int errCode, String message);

    void fireProgress(long processedSize, long totalSize, boolean[] cancel);

    void fireCommand(String command);

    void fireCommandReply(String command, String replyCode);

    void fireCommandData(String command, String message);

    void fireAuthFailed(String host, int port, String transferClass, String serverMessage, boolean[] retry);

    void fireAuthSucceeded(String serverMessage);

    void fireNotification(String eventID, String eventParam);

    void fireTLSHandshake(String host, boolean[] grava);

    void fireTLSPSK(String hintArg, String identityArg);

    void fireExternalSign(String kind, String key, String method, String payload, String[] output);

    void fireTLSCertNeeded(String host, String port);

    void fireTLSCertValidate(String host, String port, boolean[] grava);

    void fireTLSEstablished(String host, String port, String version, byte[] ticket, boolean[] reused);

    void fireTLSShutdown(String host);

    void fireAuthStart(String remoteAddress);
}
