package obnorix.Cloud;

/**
 * Operation a data storage reports to its start, finish and progress listeners.
 */
public enum TSBDataStorageOperation {
  dsoRead, dsoWrite, dsoReadInfo, dsoWriteInfo, dsoDelete, dsoCopy, dsoList;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
