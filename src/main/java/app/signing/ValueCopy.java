package app.signing;

public final class ValueCopy extends LockableList {
    @Override
    public final CloneableState createElement() {
        throw null;
    }

    @Override
    public final LockableList createEmpty() {
        return new ValueCopy();
    }

    @Override
    public final void copyFrom(LockableList source) {
        // Only ValueCopy sources are accepted. Any other list type throws before anything is
        // copied.
        if (!(source instanceof ValueCopy)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        super.copyFrom(source);
    }
}
