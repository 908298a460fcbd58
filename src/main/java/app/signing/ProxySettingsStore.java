package app.signing;

public final class ProxySettingsStore extends LockableList {
  @Override
  public final void copyFrom(LockableList obj) {
    // Only another ProxySettingsStore is accepted. Null and other list types are rejected.
    if (!(obj instanceof ProxySettingsStore)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }
    super.copyFrom(obj);
  }

  @Override
  public final LockableList createEmpty() {
    return new ProxySettingsStore();
  }

  @Override
  public final CloneableState createElement() {
    throw new NullPointerException();
  }
}
