package obnorix.Cloud;

/**
 * Who manages a Dropbox group.
 */
public enum TSBDropboxGroupManagementType {
  gmtUnknown, gmtUserManaged, gmtCompanyManaged, gmtSystemManaged;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
