package obnorix.PKI;

/**
 * The key vault cloud the client talks to.
 */
public enum TSBKeyVaultEnvironment {
  vaultCloud, vaultChinaCloud, vaultGermanCloud, vaultUSGoverment;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
