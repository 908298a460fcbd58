package app.signing;

public final class SignatureRecord extends LockableList {
  @Override
  public final void copyFrom(LockableList obj) {
    // Only another SignatureRecord is accepted. Null and other list types are rejected.
    if (!(obj instanceof SignatureRecord)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }
    super.copyFrom(obj);
  }

  @Override
  public final LockableList createEmpty() {
    return new SignatureRecord();
  }

  @Override
  public final CloneableState createElement() {
    throw new NullPointerException();
  }
}
