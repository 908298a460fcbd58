package obnorix.Cloud;

/**
 * Features an encoding handler may support; the zlib handler reports ordinals 0 and 1.
 */
public enum TSBEncodingHandlerFeature {
  ehfRandomAccessEncoding, ehfRandomAccessDecoding;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
