package obnorix.PKI;

/**
 * CKA_CERTIFICATE_CATEGORY values, in their numeric order.
 */
public enum TSBPKCS11CertCategory {
  ccUnspecified, ccTokenUser, ccAuthority, ccOtherEntity;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
