package obnorix.SAML;

/**
 * The side a POST binding works for: a client reads the HTML form and sends the form body, a server reads the body and answers with the form.
 */
public enum TSBSAMLPOSTBindingMode {
  spmClient, spmServer;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
