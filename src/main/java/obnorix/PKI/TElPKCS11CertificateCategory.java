package obnorix.PKI;

/**
 * CKA_CERTIFICATE_CATEGORY values of a manager certificate object, in their numeric order.
 */
public enum TElPKCS11CertificateCategory {
  pccUnspecified, pccTokenUser, pccAuthority, pccOtherEntity;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TElPKCS11CertificateCategory fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}
