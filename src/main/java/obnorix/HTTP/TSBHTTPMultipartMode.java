package obnorix.HTTP;

/**
 * Content type of a multipart request body.
 */
public enum TSBHTTPMultipartMode {
  hmpFormData, hmpRelated;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
