package obnorix.Cloud;

/**
 * S3 region that setRegion turns into the base URL and region ID; awsrDefault keeps both as set, awsrUSStandard is s3.amazonaws.com.
 */
public enum TSBAWSS3Region {
  awsrDefault, awsrUSStandard, awsrUSEast1, awsrUSWest2, awsrUSWest1, awsrEUWest1, awsrEUCentral1, awsrAPSoutheast1, awsrAPSoutheast2, awsrAPNortheast1, awsrSAEast1, awsrAPNortheast2, awsrUSEast2, awsrCACentral1, awsrAPSouth1, awsrEUWest2;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
