package obnorix.SSL;

/**
 * Signature of a cipher suite's key exchange, in the order of TElSSLConnectionInfo's name switch:
 * anonymous first, NULL last.
 */
public enum TSBSignatureAlgorithm {
  saAnonymous, saRSA, saDSA, saECDSA, saNull;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
