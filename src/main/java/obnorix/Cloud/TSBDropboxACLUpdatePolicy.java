package obnorix.Cloud;

/**
 * Who may change a Dropbox shared folder's member list.
 */
public enum TSBDropboxACLUpdatePolicy {
  aupUnknown, aupOwner, aupEditors;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
