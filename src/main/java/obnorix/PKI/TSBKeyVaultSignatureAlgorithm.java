package obnorix.PKI;

/**
 * Signature algorithm names of the key vault's sign operation.
 */
public enum TSBKeyVaultSignatureAlgorithm {
  vaultRS256, vaultRS384, vaultRS512, vaultPS256, vaultPS384, vaultPS512, vaultES256, vaultES256K,
  vaultES384, vaultES512;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
