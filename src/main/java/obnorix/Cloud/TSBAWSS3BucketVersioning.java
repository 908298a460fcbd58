package obnorix.Cloud;

/**
 * S3 bucket versioning state; only Enabled and Suspended can be applied.
 */
public enum TSBAWSS3BucketVersioning {
  bvEnabled, bvSuspended, bvDisabled;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
