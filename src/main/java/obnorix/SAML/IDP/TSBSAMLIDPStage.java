package obnorix.SAML.IDP;

/**
 * The stages of an identity provider session, in the order SBSAMLIdentityProvider names them; a refused login comes after Finish.
 */
public enum TSBSAMLIDPStage {
  idpsStart, idpsIdPSSORecv, idpsAuthnRequestRecv, idpsChallengePrepared, idpsCredentialsRecv, idpsResponsePrepared,
  idpsLoggedIn, idpsLogoutRequestRecv, idpsLogoutResponsePrepared, idpsArtifactResolveRecv, idpsArtifactResponsePrepared,
  idpsAttributeQueryRecv, idpsAttributeResponsePrepared, idpsFinish, idpsCredentialsRejected;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
