package obnorix.SAML;

/**
 * The detailed outcome of checking an XML signature on a SAML element.
 */
public enum TSBSAMLXMLSignatureValidity {
  ssvValid, ssvCorrupted, ssvSignerNotFound, ssvFailure, ssvReferenceCorrupted, ssvUnknown;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
