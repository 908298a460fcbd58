package obnorix.DAV;

/**
 * Scope of a WebDAV lock: an exclusive lock excludes every other lock on the URL, shared locks only exclusive ones.
 */
public enum TSBWebDAVLockScope {
  wlsExclusive, wlsShared;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
