package obnorix.SAML;

/**
 * Which way a binding carries a message; ordinals 0 and 3 are incoming, 1 and 2 outgoing.
 */
public enum TSBSAMLBindingMode {
  sbmIncomingRequest, sbmOutgoingResponse, sbmOutgoingRequest, sbmIncomingResponse;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
