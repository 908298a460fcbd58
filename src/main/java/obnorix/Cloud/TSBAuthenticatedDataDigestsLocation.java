package obnorix.Cloud;

/**
 * Where the block digests of authenticated data go: none, kept aside (cached), after each block, or all after the data.
 */
public enum TSBAuthenticatedDataDigestsLocation {
  addlNoDigests, addlExternal, addlEmbedded, addlAppended;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
