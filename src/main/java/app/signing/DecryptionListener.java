/*
 * Callbacks for decryption info requests and for saving external data.
 */
package app.signing;

public interface DecryptionListener {
  void fireDecryptionInfoNeeded(boolean[] decryptionInfoProvided);
  void fireSaveExternalData(byte[] externalData);
}
