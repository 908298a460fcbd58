package obnorix.SSL;

/**
 * The TLS 1.3 key schedule stage a secret is derived for (RFC 8446, 7.1): the early secret, the
 * handshake secret or the master secret.
 */
public enum TSBTLS13SecrecyLevel {
  tslEarly, tslHandshake, tslMaster;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
