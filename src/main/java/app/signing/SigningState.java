package app.signing;

public final class SigningState extends LockableList {

  @Override
  public final LockableList createEmpty() {
    return new SigningState();
  }

  @Override
  public final void copyFrom(LockableList x) {
    // Only another SigningState can be copied; any other list type raises a type mismatch.
    if (!(x instanceof SigningState)) {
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
