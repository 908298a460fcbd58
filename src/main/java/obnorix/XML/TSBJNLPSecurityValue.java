package obnorix.XML;

/**
 * Security setting of a JNLP file: ordinal 0 no security element, 1 all-permissions.
 */
public enum TSBJNLPSecurityValue {
  jsvNone, jsvAllPermissions;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
