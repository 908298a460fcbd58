package obnorix.PKI;

/**
 * Whether a CMS signature is complete.
 */
public enum TSBCMSSignatureState {
  cssSigned, cssUnsigned;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
