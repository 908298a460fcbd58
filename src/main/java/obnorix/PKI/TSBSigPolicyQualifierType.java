package obnorix.PKI;

/**
 * Kind of a signature-policy qualifier.
 */
public enum TSBSigPolicyQualifierType {
  spqtURI, spqtUserNotice, spqtCustom;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
