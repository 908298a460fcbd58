package obnorix.SSL;

/**
 * Identifier type of the trusted_ca_keys extension (RFC 6066), in its numeric order.
 */
public enum TSBCAIdentifierType {
  itPreAgreed, itKeyHash, itRDN, itCertHash;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
