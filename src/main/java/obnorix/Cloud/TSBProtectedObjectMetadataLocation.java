package obnorix.Cloud;

/**
 * Where a protected object keeps its security metadata; ordinals 1 to 5 are header codes 0 to 4, 0 is an object without a protected-object header.
 */
public enum TSBProtectedObjectMetadataLocation {
  omlUnprotectedObject, omlNoMetadata, omlExternal, omlExternalObject, omlBeginning, omlEnd;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
