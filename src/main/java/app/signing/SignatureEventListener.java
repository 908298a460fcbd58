/*
 * Declares five callbacks that report found signatures, timestamps and recipients and the results
 * of signature and timestamp validation, each passing raw byte data along with status or flag
 * values.
 */
package app.signing;

public interface SignatureEventListener {
    void fireTimestampValidated(String data, byte[] sig, byte[] chain, String timestamp, int status, int msg, int code);

    void fireSignatureValidated(String hashResult, byte[] sigTS, byte[] opaque, int status);

    void fireSignatureFound(String sigAlgorithm, byte[] sigType, byte[] fingerprint, boolean hashAlgorithm, boolean[] signingTime, boolean[] opaque);

    void fireTimestampFound(String data, byte[] sig, byte[] chain, boolean timestamp, boolean[] status, boolean[] msg);

    void fireRecipientFound(String data, byte[] certHash, byte[] recipientInfo, boolean certType);
}
