package obnorix.Cloud;

/**
 * Where the security handler keeps extended per-block digests: in the metadata, after the data, or after each block.
 */
public enum TSBDSDigestLocation {
  dlLocal, dlAppended, dlEmbedded;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
