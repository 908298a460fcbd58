package obnorix.Cloud;

/**
 * Why a Dropbox sharing permission is denied.
 */
public enum TSBDropboxPermissionDeniedReason {
  pdrUnknown, pdrUserNotSameTeamAsOwner, pdrUserNotAllowedByOwner, pdrTargetIsIndirectMember, pdrTargetIsOwner, pdrTargetIsSelf, pdrTargetNotActive, pdrFolderIsLimitedTeamFolder;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
