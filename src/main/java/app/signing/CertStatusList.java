package app.signing;

public final class CertStatusList extends LockableList {
  @Override
  public final LockableList createEmpty() {
    return new CertStatusList();
  }

  /**
   * The cast fails if an item of another type was stored in the list.
   */
  public final CertStatus getItem(int index) {
    return (CertStatus) items.get(index);
  }

  /**
   * Rejects lists of any other type before the base copy runs.
   */
  @Override
  public final void copyFrom(LockableList v) {
    if (!(v instanceof CertStatusList)) {
      ValueUtils.throwInvalidObjectType();
    }
    super.copyFrom(v);
  }

  @Override
  public final ListEnumerator getEnumerator() {
    throw null;
  }
}
