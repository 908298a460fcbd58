package obnorix.SSL;

/**
 * Ready-made sets of versions, cipher suites and options for a TLS endpoint.
 */
public enum TSBSSLPredefinedConfiguration {
  spcDefault, spcCompatible, spcComprehensiveInsecure, spcHighlySecure;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
