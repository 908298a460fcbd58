package obnorix.Cloud;

/**
 * Who may open a Box shared link.
 */
public enum TSBBoxSharedLinkAccess {
  bslUnknown, bslOpen, bslCollaborators, bslCompany;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
