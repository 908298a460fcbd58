package obnorix.Cloud;

/**
 * How a bucket is addressed: host style unless the name has upper-case letters (auto), always host style, or always path style.
 */
public enum TSBAWSS3BucketAccessType {
  awsbatAuto, awsbatVirtualHosted, awsbatPathStyle;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
