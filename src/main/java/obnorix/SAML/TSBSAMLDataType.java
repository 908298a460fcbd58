package obnorix.SAML;

/**
 * What a binding found in a message.
 */
public enum TSBSAMLDataType {
  sdtNone, sdtRequest, sdtResponse, sdtArtifact;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
