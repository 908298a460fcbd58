package app.signing;

public final class VerifierStateCopy extends LockableList {
  public VerifierStateCopy() {
      super();
  }  

    @Override
  public final LockableList createEmpty() {
      return new VerifierStateCopy();
  }
  /**
   * Only another VerifierStateCopy can be copied from; any other source raises an invalid-type
   * error.
   */
  @Override
  public final void copyFrom(LockableList source) {
      if (source instanceof VerifierStateCopy) {
          super.copyFrom(source);
      }
      else
          ValueUtils.throwInvalidObjectType();
  }
  @Override
  public final Copyable createElement() {
      throw null;
  }
}
