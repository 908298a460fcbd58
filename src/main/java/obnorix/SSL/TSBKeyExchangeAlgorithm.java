package obnorix.SSL;

/**
 * Key exchange of a cipher suite. The order is the one TElSSLConnectionInfo's name switch and
 * getKexBits count by.
 */
public enum TSBKeyExchangeAlgorithm {
  kaNULL, kaRSA, kaDH, kaDHE, kaDHanon, kaPSK, kaDHEPSK, kaRSAPSK, kaSRP, kaECDH_ECDSA,
  kaECDHE_ECDSA, kaECDH_RSA, kaECDHE_RSA, kaECDH_anon, kaECDHE_PSK;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
