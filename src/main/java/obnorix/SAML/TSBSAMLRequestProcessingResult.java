package obnorix.SAML;

/**
 * What handling an incoming request came to: nothing yet, done, a SAML message or error to send back, the login form, a protected resource, or a transport failure.
 */
public enum TSBSAMLRequestProcessingResult {
  srprUnknown, srprSuccess, srprSAMLMessage, srprSAMLError, srprLoginForm, srprResource, srprTransportError;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
