package app.signing;

/**
 * createEmpty yields a new BlankRecord, so empty copies keep this type.
 */
public final class BlankRecord extends LockableList {
  @Override
  public final LockableList createEmpty() {
    return new BlankRecord();
  }

  @Override
  public final CloneableState createElement() {
    throw new NullPointerException();
  }
}
