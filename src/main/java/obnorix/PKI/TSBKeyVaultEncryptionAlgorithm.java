package obnorix.PKI;

/**
 * Key-wrap algorithm names of the key vault's encrypt and decrypt operations.
 */
public enum TSBKeyVaultEncryptionAlgorithm {
  vaultRSA1_5, vaultRSA_OAEP, vaultRSA_OAEP_256;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
