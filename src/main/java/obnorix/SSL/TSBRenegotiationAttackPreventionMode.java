package obnorix.SSL;

/**
 * How strictly a TLS endpoint demands secure renegotiation (RFC 5746).
 */
public enum TSBRenegotiationAttackPreventionMode {
  rapmCompatible, rapmStrict, rapmAuto;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
