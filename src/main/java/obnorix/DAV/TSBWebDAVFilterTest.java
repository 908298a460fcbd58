package obnorix.DAV;

/**
 * How a filter's conditions combine: any of them or all of them.
 */
public enum TSBWebDAVFilterTest {
  wdftAnyOf, wdftAllOf;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
