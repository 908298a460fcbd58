package obnorix.SAML;

/**
 * How a provider treats signatures on incoming messages: decide by itself, require one, validate those present, or ignore them.
 */
public enum TSBSAMLSignatureValidationPolicy {
  svpAuto, svpRequire, svpValidate, svpIgnore;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
