package obnorix.SAML;

/**
 * How far a service provider's session cookie reaches.
 */
public enum TSBSAMLAccessLevel {
  salDomain;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
