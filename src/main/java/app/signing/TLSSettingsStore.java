package app.signing;

/**
 * Its elements cannot be created by the list itself, because createElement always throws.
 */
public final class TLSSettingsStore extends LockableList {
    public TLSSettingsStore() {
    }

    @Override
    public final LockableList createEmpty() {
        return new TLSSettingsStore();
    }

    @Override
    public final CloneableState createElement() {
        throw new NullPointerException();
    }

    @Override
    public final void copyFrom(LockableList source) {
        // Copies only from another TLSSettingsStore; any other list type is rejected.
        if (source instanceof TLSSettingsStore) {
            super.copyFrom(source);
        } else {
            ValueUtils.throwInvalidObjectType();
        }

    }
}
