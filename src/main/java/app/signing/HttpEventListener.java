/*
 * Callbacks a caller implements to hear about an HTTP exchange: prepared and received headers,
 * cookies, redirects, progress, document start and end, errors, notifications and each TLS stage.
 * Array parameters such as cancel, targetUrl and signature are references the listener can write
 * into to pass an answer back.
 */
package app.signing;

public interface HttpEventListener {
    void fireHeadersPrepared();

    void fireCookie(String cookie);

    void fireTLSEstablished(String peerName, String host, String sessionInfo, byte[] sessionID, boolean[] cancel);

    void fireTLSCertValidate(String host, String subject, boolean[] cancel);

    void fireTLSPSK(String host, String connectionId);

    void fireRedirection(String redirect, String[] targetUrl, boolean[] cancel);

    void fireTLSHandshake(String host, boolean[] cancel);

    void fireTLSCertNeeded(String host, String connectionId);

    void fireProgress(long current, long total, boolean[] canceled);

    void fireExternalSign(String subjectName, String info, String connectionId, String data, String[] signature);

    void fireError(int errorCode, String errorMessage);

    void fireNotification(String name, String value);

    void fireHeadersReceived();
    
    void fireTLSShutdown(String host);

    void fireDocumentBegin();

    void fireDocumentEnd();
}
