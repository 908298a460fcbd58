package app.signing;

public final class CopyableList extends LockableList {
    @Override
    public final void copyFrom(LockableList source) {
        // Any other list type is rejected before the base copy runs.
        if (!(source instanceof CopyableList)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public final LockableList createEmpty() {
        return new CopyableList();
    }

    @Override
    public final CloneableState createElement() {
        // throw null raises NullPointerException.
        throw null;
    }
}
