package obnorix.DAV;

/**
 * WebDAV Depth header value; locks and listings switch on 0 = zero, 1 = one, 2 = infinity.
 */
public enum TSBWebDAVDepth {
  wddZero, wddOne, wddInfinity;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
