package app.signing;

public final class TimestampRecord extends LockableList {
  @Override
  public final void copyFrom(LockableList obj) {
    // Only another TimestampRecord is accepted. Null and other list types are rejected.
    if (!(obj instanceof TimestampRecord)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }
    super.copyFrom(obj);
  }

  @Override
  public final LockableList createEmpty() {
    return new TimestampRecord();
  }

  @Override
  public final CloneableState createElement() {
    throw new NullPointerException();
  }
}
