package obnorix.Cloud;

/**
 * Kind of a Dropbox account.
 */
public enum TSBDropboxAccountType {
  datUnknown, datBasic, datPro, datBusiness;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
