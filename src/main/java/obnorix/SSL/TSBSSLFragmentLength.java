package obnorix.SSL;

/**
 * max_fragment_length values of RFC 6066 (1 to 4), after unknown.
 */
public enum TSBSSLFragmentLength {
  flUnknown, fl512, fl1024, fl2048, fl4096;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
