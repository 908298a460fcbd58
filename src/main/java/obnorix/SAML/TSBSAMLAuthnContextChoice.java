package obnorix.SAML;

/**
 * Whether an AuthnContext names its class (sacV1) or not (sacV2).
 */
public enum TSBSAMLAuthnContextChoice {
  sacV1, sacV2;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
