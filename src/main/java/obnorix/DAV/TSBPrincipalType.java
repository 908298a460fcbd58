package obnorix.DAV;

/**
 * Kind of principal an ACE names (RFC 3744 DAV:principal forms).
 */
public enum TSBPrincipalType {
  wptNone, wptAll, wptAuthenticated, wptUnauthenticated, wptSelf, wptHref, wptProperty, wptPropertyOwner, wptPropertyGroup;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
