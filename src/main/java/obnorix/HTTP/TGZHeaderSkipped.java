package obnorix.HTTP;

/**
 * How far the gzip header of a compressed HTTP body has been skipped, in header order; gzAll
 * (ordinal 9, as the processor checks) once the deflate data starts.
 */
public enum TGZHeaderSkipped {
  gzNone, gzMagic, gzMethod, gzFlags, gzTimeXFlagsOSCode, gzExtra, gzName, gzComment, gzCRC, gzAll;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TGZHeaderSkipped fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}
