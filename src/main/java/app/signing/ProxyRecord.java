package app.signing;

/**
 * Its elements cannot be created by the list itself, because createElement always throws.
 */
public final class ProxyRecord extends LockableList {
    public ProxyRecord() {
    }

    @Override
    public final LockableList createEmpty() {
        return new ProxyRecord();
    }

    @Override
    public final CloneableState createElement() {
        throw new NullPointerException();
    }

    @Override
    public final void copyFrom(LockableList source) {
        // Copies only from another ProxyRecord; any other list type is rejected.
        if (source instanceof ProxyRecord) {
            super.copyFrom(source);
        } else {
            ValueUtils.throwInvalidObjectType();
        }

    }
}
