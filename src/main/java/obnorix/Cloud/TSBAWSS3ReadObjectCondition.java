package obnorix.Cloud;

/**
 * Condition sent with an S3 read or copy: none, If-Modified-Since, If-Unmodified-Since, If-Match or If-None-Match (ordinals 0 to 4).
 */
public enum TSBAWSS3ReadObjectCondition {
  awsrNone, awsrIfModifiedSince, awsrIfUnmodifiedSince, awsrIfMatch, awsrIfNoneMatch;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
