package obnorix.Cloud;

/**
 * How the S3 client authenticates: with an access key and its secret.
 */
public enum TSBAWSAuthType {
  awsaAccessKey;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
