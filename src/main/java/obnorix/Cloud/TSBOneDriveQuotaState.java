package obnorix.Cloud;

/**
 * OneDrive quota state from the drive's quota.state.
 */
public enum TSBOneDriveQuotaState {
  odqUnknown, odqNormal, odqNearing, odqCritical, odqExceeded;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
