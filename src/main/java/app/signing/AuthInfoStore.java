package app.signing;

public final class AuthInfoStore extends LockableList {

  @Override
  public final LockableList createEmpty() {
    return new AuthInfoStore();
  }

  @Override
  public final void copyFrom(LockableList x) {
    // Only another AuthInfoStore can be copied; any other list type raises a type mismatch.
    if (!(x instanceof AuthInfoStore)) {
      ValueUtils.raiseTypeMismatch();
      throw null;
    }
    super.copyFrom(x);
  }

  /**
   * Elements are never created here; this always throws.
   */
  @Override
  public final CloneableState createElement() {
    throw null;
  }
}
