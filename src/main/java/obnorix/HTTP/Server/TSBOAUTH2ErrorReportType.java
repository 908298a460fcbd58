package obnorix.HTTP.Server;

/**
 * Where an OAuth 2 error is reported on a redirect: not at all, in the query parameters or in the fragment.
 */
public enum TSBOAUTH2ErrorReportType {
  oerNone, oerParam, oerFragment;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
