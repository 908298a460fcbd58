package obnorix.DAV.Server;

/**
 * Kind of state check in an If header condition: a lock token or an entity tag.
 */
public enum TSBWebDAVIfStateType {
  stLockToken, stEtag;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
