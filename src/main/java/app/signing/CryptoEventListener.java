/*
 * Callbacks for encryption and signature events; the array parameters give an implementation a
 * place to hand values back to the caller.
 */
package app.signing;

public interface CryptoEventListener
{
    void fireEncrypted(String tag, byte[] context, byte[] data, boolean isEncrypted, boolean[] changed);

    void fireSignatureFound(int signatureIndex, String status, byte[] data, byte[] context, boolean found, boolean[] changed);

    void fireSignatureValidated(int signatureIndex, String status, byte[] data, byte[] context, int[] result);
}
