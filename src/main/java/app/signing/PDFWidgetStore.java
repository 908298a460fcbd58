package app.signing;

/**
 * Copies only from another PDFWidgetStore.
 */
public final class PDFWidgetStore extends LockableList {
  @Override
  public final LockableList createEmpty() {
    return new PDFWidgetStore();
  }

  @Override
  public final void copyFrom(LockableList src) {
    if (!(src instanceof PDFWidgetStore))
      ValueUtils.throwInvalidObjectType();
    super.copyFrom(src);
  }

  @Override
  public final Copyable createElement() {
    // Always throws, so no element can be created here.
    throw new NullPointerException();
  }
}
