/*
 * Callback interface for events raised while signatures, timestamps and certificate chains are
 * found and validated, and while TLS connections are set up and shut down. Array parameters such
 * as cancel, invalid, skipChecks, success, value and status let an implementation pass values back
 * to the code that raised the event. This works because Java passes the array reference, not a
 * copy of the array.
 */
package app.signing;

public interface ValidationListener {

    void fireNotification( String format, String message);
    void fireError( int errorCode, String message);

    /**
     * Both found callbacks take the same parameters, differing only in whether a signature or a
     * timestamp was found.
     */
    void fireSignatureFound(int level, String signerName, String format, byte[] entity, byte[] uniqueid, boolean isUnknown, boolean[] invalid, boolean[] skipChecks);
    void fireTimestampFound(int level, String signerName, String format, byte[] entity, byte[] uniqueid, boolean isUnknown, boolean[] invalid, boolean[] skipChecks);
    void fireTimestampValidated( int level, String signerName, String format, byte[] entity,  byte[] uniqueid, String chainValidity, int chainValidationResult,  int timestampValidity, int requiredSigLevel, boolean[] cancel);
    void fireSignatureValidated(int level, String signerName, String format, byte[] entity, byte[] uniqueid, int signatureValidity, boolean[] cancel);
    void fireChainValidated(  int level, String serial, String subject, int chainValidity, int chainValidationResult, boolean[] cancel);

    void fireChainValidationProgress( String phase, String serial, String subject, int[] value);
    void fireChainElementDownload( int level, String serial, String subject, String uri,  int[] status);
    void fireChainElementNeeded( int level, String serial, String subject);

    void fireTLSEstablished( String peer, String issuer,  String subject, byte[] certificate, boolean[] success);
    void fireTLSCertValidate( String issuer, String subject, boolean[] success);
    void fireTLSCertNeeded( String issuer, String subject);
    void fireTLSHandshake( String peer, boolean[] success);
    void fireTLSShutdown(String peer);
}
