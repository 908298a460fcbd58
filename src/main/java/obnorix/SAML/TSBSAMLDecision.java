package obnorix.SAML;

/**
 * The decision of an authorization decision statement.
 */
public enum TSBSAMLDecision {
  sadnPermit, sadnDeny, sadnIndeterminate;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
