package obnorix.Cloud;

/**
 * OneDrive drive kind from its driveType; special folders exist on all but document libraries.
 */
public enum TSBOneDriveDriveType {
  odtUnknown, odtPersonal, odtBusiness, odtDocumentLibrary;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
