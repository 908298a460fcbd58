package obnorix.Cloud;

/**
 * A feature asked of a data storage through dsIsFeatureSupported. The storages answer by ordinal
 * (0 to 7); no caller in the library names a feature, so none is declared.
 */
public enum TSBDSDataStorageFeature {
  ;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
