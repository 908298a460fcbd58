package obnorix.SSL;

/**
 * MAC digest of a cipher suite, in the order of TElSSLConnectionInfo's name switch.
 */
public enum TSBDigestAlgorithm {
  daNULL, daMD5, daSHA, daSHA256, daSHA384, daSHA512;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
