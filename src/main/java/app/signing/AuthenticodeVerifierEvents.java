/*
 * Declares callbacks that report errors, certificate chain validation progress, signature and
 * timestamp discovery and validation, and TLS connection stages to a listener. Each method returns
 * nothing. Where a parameter is an array, such as boolean[] or int[], the implementation can write
 * into its elements, and the caller can read them back after the call returns.
 */
package app.signing;

/**
 * Listener for chain validation, signature, timestamp and TLS events.
 */
public interface AuthenticodeVerifierEvents {
    void fireError(int errorCode, String errorMessage);

    void fireChainValidationProgress(String context, String subjectDN, String validationMode, int[] indicators);

    void fireChainElementNeeded(int elementIndex, String issuerDN, String serialNumber);

    void fireChainElementDownload(int elementIndex, String issuerDN, String serialNumber, String URL, int[] fileAccessMode);

    void fireTimestampFound(String aTSTId, byte[] aSerialNumber, byte[] aThumbprint, boolean aThumbprintAvailable, boolean[] aAskTimestamp, boolean[] aSkipInvalid);

    void fireTimestampValidated(String aTSTId, byte[] aSerialNumber, byte[] aThumbprint, String timestamp, int validationStatus, int chainValidationResult, int chainValidationDetails);

    void fireTLSShutdown(String message);

    void fireChainValidated(String serialNumber, int status, int reserved);

    void fireSignatureValidated(String blockType, byte[] identity, byte[] publicKeyIdentifier, int validationStatus);

    void fireSignatureFound(String blockType, byte[] identity, byte[] publicKeyIdentifier, boolean isTimestamped, boolean[] flag1, boolean[] flag2);

    void fireTLSCertNeeded(String issuer, String serial);

    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);

    void fireTLSHandshake(String issuer, boolean[] handshake);

    void fireTLSEstablished(String issuer, String serial, String subjectDN, byte[] blockType, boolean[] quickRetryAborted);
}
