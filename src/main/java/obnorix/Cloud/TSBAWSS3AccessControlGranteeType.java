package obnorix.Cloud;

/**
 * Grantee of an S3 access control grant: a user by id or e-mail, or a group by URI.
 */
public enum TSBAWSS3AccessControlGranteeType {
  acqtUnknown, acgtCanonicalUser, acgtAmazonCustomerByEmail, acgtGroup, acgtAllUsersGroup, acgtAuthenticatedUsersGroup, acgtLogDeliveryGroup;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
