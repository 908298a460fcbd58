package obnorix.DAV;

/**
 * Text-match type; written as equals, contains, starts-with, ends-with for ordinals 0..3.
 */
public enum TSBWebDAVFilterTextMatchType {
  wdfmEquals, wdfmContains, wdfmStartsWith, wdfmEndsWith;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
