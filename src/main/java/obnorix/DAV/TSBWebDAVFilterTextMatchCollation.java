package obnorix.DAV;

/**
 * Text-match collation; written as i;ascii-casemap, i;unicode-casemap, i;octet for ordinals 0, 1, 2.
 */
public enum TSBWebDAVFilterTextMatchCollation {
  wdfcAscii, wdfcUnicode, wdfcOctet;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
