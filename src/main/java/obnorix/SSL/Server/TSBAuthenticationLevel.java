package obnorix.SSL.Server;

/**
 * How a server that authenticates clients treats one without a certificate: it asks and goes on,
 * or it requires one and refuses the connection.
 */
public enum TSBAuthenticationLevel {
  alRequestCert, alRequireCert;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
