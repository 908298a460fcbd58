package obnorix.PKI;

/**
 * Form of a signing-certificate reference in CMS attributes.
 */
public enum TSBCMSSignerIdentifierType {
  sitESSCertID, sitESSCertIDV2, sitOtherCertID;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
