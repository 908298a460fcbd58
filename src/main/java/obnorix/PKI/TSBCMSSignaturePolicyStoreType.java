package obnorix.PKI;

/**
 * How a signature policy store attribute holds the policy.
 */
public enum TSBCMSSignaturePolicyStoreType {
  pstDocument, pstURI;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
