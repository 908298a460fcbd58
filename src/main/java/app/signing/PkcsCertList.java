package app.signing;

/**
 * Copies only from another PkcsCertList.
 */
public final class PkcsCertList extends LockableList {
  @Override
  public final LockableList createEmpty() {
    return new PkcsCertList();
  }

  @Override
  public final void copyFrom(LockableList src) {
    if (!(src instanceof PkcsCertList))
      ValueUtils.throwInvalidObjectType();
    super.copyFrom(src);
  }

  @Override
  public final Copyable createElement() {
    // Always throws, so no element can be created here.
    throw new NullPointerException();
  }
}
