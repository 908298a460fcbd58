package obnorix.Cloud;

/**
 * Permission of an S3 access control grant; acpUnknown keeps a custom permission string.
 */
public enum TSBAWSS3AccessControlPermission {
  acpUnknown, acpRead, acpWrite, acpReadACP, acpWriteACP, acpFullControl;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
