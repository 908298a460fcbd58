package obnorix.SAML;

/**
 * The use attribute of a metadata KeyDescriptor: none given, encryption or signing.
 */
public enum TSBSAMLKeyUse {
  skuNone, skuEncryption, skuSigning;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
