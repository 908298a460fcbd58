package obnorix.SAML;

/**
 * The contactType of a metadata ContactPerson.
 */
public enum TSBSAMLContactType {
  sctTechnical, sctSupport, sctAdministrative, sctBilling, sctOther;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
