/*
 * Callback contract through which a signing provider raises events for key secrets, parameters,
 * sign requests, timestamps and TLS checks. Array parameters let the handler hand values back:
 * text such as keySecret, signature or headers, and flags such as reject, createTsq or accept.
 */
package app.signing;

public interface ProviderEventListener {
    void fireKeySecretNeeded(String keyId, String[] keySecret);

    void fireParameterReceived(String parameter, String value);

    void fireSignRequest(int requestId, String keyId, byte[] message, String clientTransaction, String hashAlgorithm, String parameters, boolean[] reject);

    void fireCustomParametersReceived(String value);

    void fireSignRequestCompleted(int requestId, String keyId, byte[] responseForDisplay, String clientTransaction, String hashAlgorithm, String parameters, byte[] signature);

    void fireNotification(String eventCode, String description);

    void fireExternalSign(String requestId, String keyId, String clientTransaction, String hashAlgorithm, String message, String[] signature);

    void fireTimestampRequest(String timestamperUrl, String authToken, String[] headers, boolean[] createTsq);

    void fireTLSCertValidate(String keyId, String subjectName, boolean[] accept);

}
