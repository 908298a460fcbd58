package obnorix.PKI;

/**
 * Outcome of an Authenticode signature check.
 */
public enum TSBAuthenticodeValidity {
  acvValid, acvUnknown, acvCorrupted, acvNoSigner, acvInvalid, acvFileChanged;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
