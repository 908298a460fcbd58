/*
 * Callbacks for signing work: logs, errors, received parameters, password and key secret prompts,
 * option reads, certificate selection, external signing, and the start and completion of sign
 * requests. Every method except firePasswordNeeded takes a long peer value first. The array
 * parameters are the only way a handler's writes can reach the caller, since Java passes arguments
 * by value.
 */
package app.signing;

public interface TokenEventListener {

    void fireCustomParametersReceived(long peer, String distName);

    void fireError(long peer, int exceptionCode, boolean keyDisabled, boolean notFound, String errorData);

    void fireExternalSign(long peer, String paramName, String hashAlg, String signatureAlg, String operationType, String[] operationArgs);

    void fireKeySecretNeeded(long peer, String paramName, String[] keySecret);

    void fireLog(long peer, int level, String message);

    void fireParameterReceived(long peer, String distID, String paramData);

    void firePasswordNeeded(String paramName, String passwordPrompt, String[] checkPassword, boolean[] cancel);

    void fireReadOption(long peer, String paramName, String[] recipientList, boolean[] confirm);

    void fireSelectCert(long peer, String[] recipientList, String[] distName, String[] paramName, String[] returnUrl, String[] enableValue);

    void fireSignRequest(long peer, int requestId, String hashAlg, byte[] signParameters, String additionalData, String keyAlg, String keySecret, boolean[] cancel);

    void fireSignRequestCompleted(long peer, int requestId, String hashAlg, byte[] signParameters, String additionalData, String keyAlg, String keySecret, byte[] signature);
}
