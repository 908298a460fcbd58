package app.signing;

public final class HTTPRequestParametersStore extends LockableList {
  public HTTPRequestParametersStore() {
      super();
  }  

    @Override
  public final LockableList createEmpty() {
      return new HTTPRequestParametersStore();
  }
  /**
   * Only another HTTPRequestParametersStore can be copied from; any other source raises an invalid-type
   * error.
   */
  @Override
  public final void copyFrom(LockableList source) {
      if (source instanceof HTTPRequestParametersStore) {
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
