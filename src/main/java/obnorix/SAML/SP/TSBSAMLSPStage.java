package obnorix.SAML.SP;

/**
 * The stages of a service provider session, in the order SBSAMLServiceProvider names them; the sent stages, which it does not name, follow Finish.
 */
public enum TSBSAMLSPStage {
  spsStart, spsAuthnRequestPrepared, spsResponseReceived, spsResourceSupplied, spsLogoutRequestPrepared,
  spsLogoutResponseReceived, spsLogoutRequestRecv, spsLogoutResponsePrepared, spsArtifactResolveRecv,
  spsArtifactResponsePrepared, spsFinish, spsAuthnRequestSent, spsLogoutRequestSent, spsLogoutResponseSent,
  spsArtifactResponseSent;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
