package obnorix.PKI;

/**
 * Encoding of a CMC full PKI request or response.
 */
public enum TSBFullPKIFormat {
  fpfBinary;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
