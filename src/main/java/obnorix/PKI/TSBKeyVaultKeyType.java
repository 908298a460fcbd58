package obnorix.PKI;

/**
 * Type of a key held in the key vault.
 */
public enum TSBKeyVaultKeyType {
  vaultKeyUnknown, vaultKeyRSA, vaultKeyEC;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
