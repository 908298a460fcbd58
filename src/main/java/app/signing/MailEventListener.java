/*
 * Callback contract for a mail client session: authentication, command traffic, mailbox listings
 * and status, notifications, progress, errors and TLS events. Boolean array parameters are mutable
 * holders, so a handler can write a value into them.
 */
package app.signing;

public interface MailEventListener
{
    void fireAuthFailed(String methodText, int status, String reason, String verifyCertificate, boolean[] retry);
    void fireAuthStart(String methodText);
    void fireAuthSucceeded(String method);
    void fireCommand(String command);
    void fireCommandData(String reply, String value);
    void fireCommandReply(String replyData, String command);
    void fireCommandReplyData(String reply, String command);
    void fireError(int errorCode, String errorText);
    void fireMailboxFound(String mailboxInfo, String alert, int mailboxListStatus);
    void fireMailboxInfo(String value, int flagCount, int exists, int recent, int uid, int uidValidity);
    void fireNotification(String notification, String arguments);
    void fireProgress(long progressType, long progressValue, boolean[] rawCertData);
    void fireTLSCertNeeded(String subject, String issuerRDN);
    void fireTLSCertValidate(String subject, String issuerRDN, boolean[] chainValidateResult);
    void fireTLSEstablished(String serverName, String peerIP, String cipherSuite, byte[] serverCert, boolean[] serverCertValid);
    /**
     * Handshake and validation callbacks receive boolean arrays, letting the handler write its
     * answer back instead of returning it.
     */
    void fireTLSHandshake(String peerName, boolean[] cancel);
    void fireTLSPSK(String identityHint, String secretKey);
    void fireTLSShutdown(String peerName);
}
