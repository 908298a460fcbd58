package obnorix.PKI;

/**
 * Outcome of a JAdES signature validation.
 */
public enum TSBJAdESValidity {
  jasvValid, jasvInvalid, jasvIncomplete;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
