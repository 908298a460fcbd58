package obnorix.PKI;

/**
 * CKA_JAVA_MIDP_SECURITY_DOMAIN values, in their numeric order.
 */
public enum TSBPKCS11MIDPSecurityDomain {
  msdUnspecified, msdManufacturer, msdOperator, msdThirdParty;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
