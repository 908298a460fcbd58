package obnorix.Cloud;

/**
 * Protocol the S3 client speaks.
 */
public enum TSBAWSProtocol {
  awspREST;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
