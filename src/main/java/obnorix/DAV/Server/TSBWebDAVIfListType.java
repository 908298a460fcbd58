package obnorix.DAV.Server;

/**
 * Form of an If header: lists without a tag, tagged lists, or not known yet (ordinal 2, the start).
 */
public enum TSBWebDAVIfListType {
  ltNoTagged, ltTagged, ltUnknown;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
