package obnorix.SSL;

/**
 * Form of the certificate chain named in the client_certificate_url extension (RFC 6066
 * CertChainType): individual certificates (0) or one PkiPath (1).
 */
public enum TSBCertChainType {
  cctIndividualCerts, cctPKIPath;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
