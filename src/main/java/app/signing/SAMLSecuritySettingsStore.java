package app.signing;

public final class SAMLSecuritySettingsStore extends LockableList {
  @Override
  public final void copyFrom(LockableList obj) {
    // Only another SAMLSecuritySettingsStore is accepted. Null and other list types are rejected.
    if (!(obj instanceof SAMLSecuritySettingsStore)) {
      ValueUtils.throwInvalidObjectType();
      return;
    }
    super.copyFrom(obj);
  }

  @Override
  public final LockableList createEmpty() {
    return new SAMLSecuritySettingsStore();
  }

  @Override
  public final CloneableState createElement() {
    throw new NullPointerException();
  }
}
