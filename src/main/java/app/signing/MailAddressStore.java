package app.signing;

/**
 * createEmpty yields a new MailAddressStore, so empty copies keep this type.
 */
public final class MailAddressStore extends LockableList {
  @Override
  public final LockableList createEmpty() {
    return new MailAddressStore();
  }

  @Override
  public final CloneableState createElement() {
    throw new NullPointerException();
  }
}
