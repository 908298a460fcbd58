package obnorix.Cloud;

/**
 * Default visibility of new Dropbox shared links of a team.
 */
public enum TSBDropboxSharedLinkCreatePolicy {
  dcpUnknown, dcpDefaultPublic, dcpDefaultTeampOnly, dcpTeamOnly;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
