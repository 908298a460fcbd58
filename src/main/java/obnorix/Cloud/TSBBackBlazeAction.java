package obnorix.Cloud;

/**
 * What a B2 file version records: an upload, a hide marker, a folder or an unfinished large-file start.
 */
public enum TSBBackBlazeAction {
  aUnknown, aUpload, aHide, aFolder, aStart;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
