package obnorix.HTTP;

/**
 * HTTP request method, in the order SBHTTPSCommon's method-name switch maps; hmCustom sends the
 * caller's own verb.
 */
public enum TSBHTTPMethod {
  hmGet, hmPost, hmHead, hmOptions, hmDelete, hmTrace, hmPut, hmConnect, hmCustom;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
