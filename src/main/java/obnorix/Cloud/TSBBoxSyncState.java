package obnorix.Cloud;

/**
 * Sync state of a Box folder.
 */
public enum TSBBoxSyncState {
  bssUnknown, bssNotSynced, bssPartiallySynced, bssSynced;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
