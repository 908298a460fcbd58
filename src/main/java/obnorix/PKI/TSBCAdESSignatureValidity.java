package obnorix.PKI;

/**
 * Outcome of a CAdES signature validation.
 */
public enum TSBCAdESSignatureValidity {
  asvValid, asvInvalid, asvIncomplete;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
