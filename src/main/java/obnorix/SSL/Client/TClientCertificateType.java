package obnorix.SSL.Client;

/**
 * Kind of certificate a server asks the client for (TLS ClientCertificateType, RFC 5246 7.4.4 and
 * RFC 8422 5.5).
 */
public enum TClientCertificateType {
  ccRSA, ccDSS, ccRSAFixedDH, ccDSSFixedDH, ccECDSA, ccRSAFixedECDH, ccECDSAFixedECDH;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
