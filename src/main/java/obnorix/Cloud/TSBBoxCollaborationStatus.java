package obnorix.Cloud;

/**
 * Status of a Box collaboration invitation.
 */
public enum TSBBoxCollaborationStatus {
  bcsUnknown, bcsPending, bcsAccepted, bcsRejected;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
