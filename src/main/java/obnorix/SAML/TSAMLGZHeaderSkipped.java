package obnorix.SAML;

/**
 * How far the gzip header of a compressed message has been skipped.
 */
public enum TSAMLGZHeaderSkipped {
  gzNone, gzMagic, gzMethod, gzFlags, gzTimeXFlagsOSCode, gzExtra, gzAll;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
