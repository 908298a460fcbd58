package obnorix.PKI;

/**
 * Kind of a request inside a CMC tagged request.
 */
public enum TSBTaggedRequestType {
  trtUnknown, trtPKCS10, trtCRMF, trtExternal;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
