package obnorix.DAV.Server;

/**
 * PROPFIND request form: all properties, the named ones, or names only.
 */
public enum TSBWebDAVPropfindMode {
  pfmAllprop, pfmProp, pfmPropname;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
