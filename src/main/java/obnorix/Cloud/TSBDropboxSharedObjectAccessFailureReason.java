package obnorix.Cloud;

/**
 * Why access to a Dropbox shared object failed.
 */
public enum TSBDropboxSharedObjectAccessFailureReason {
  afrUnknown, afrLoginRequired, afrEmailVerifyRequired, afrPasswordRequired, afrTeamOnly, afrOwnerOnly;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
