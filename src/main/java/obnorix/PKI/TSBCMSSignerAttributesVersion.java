package obnorix.PKI;

/**
 * Version of the signer-attributes attribute of CAdES.
 */
public enum TSBCMSSignerAttributesVersion {
  saVersion1, saVersion2;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
