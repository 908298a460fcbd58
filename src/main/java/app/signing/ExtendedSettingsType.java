/*
 * An IndexedList whose empty copies are ExtendedSettingsType and whose new elements are
 * JadesSignatureOptions; copyFrom rejects any source list of another type before the base copies
 * it.
 */
package app.signing;

public final class ExtendedSettingsType extends IndexedList {
  @Override
  public final LockableList createEmpty() {
    return new ExtendedSettingsType();
  }

  @Override
  public final void copyFrom(LockableList src) {
    if (!(src instanceof ExtendedSettingsType)) ValueUtils.throwInvalidObjectType();
    super.copyFrom(src);
  }

  @Override
  public final CloneableState createElement() {
    return new JadesSignatureOptions();
  }
}
