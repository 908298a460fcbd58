/*
 * Declares four callbacks, each taking a handshake identifier string first and then byte arrays
 * plus integer or boolean values describing a signature, decryption or chain-validation step.
 */
package app.signing;

/** Listener interface for signature and chain validation events. */
public interface MailReaderEvents {
    void fireSignatureFound(String handshakeId, byte[] client_random, byte[] server_random,
        boolean ecdhe, boolean[] clientAllowed, boolean[] serverAllowed);
    void fireSignatureValidated(String handshakeId, byte[] signature_hash, byte[] signature_value, int chainValidity);
    void fireDecryptionInfoNeeded(String handshakeId, byte[] encrypted_pre_master_secret, byte[] encrypted_message);
    void fireChainValidated(String handshakeId, int certChainCount, int validationStatus);
}
