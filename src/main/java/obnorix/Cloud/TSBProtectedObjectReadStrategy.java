package obnorix.Cloud;

/**
 * How a protected object's header and metadata are read: one large block first (0), or exactly the bytes needed (1).
 */
public enum TSBProtectedObjectReadStrategy {
  orsMinimizeBlockReads, orsMinimizeTraffic;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
