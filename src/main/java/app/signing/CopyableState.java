package app.signing;

public final class CopyableState extends LockableList {
    @Override
    public final LockableList createEmpty() {
        return new CopyableState();
    }

    @Override
    public final void copyFrom(LockableList other) {
        if (other instanceof CopyableState) {
            super.copyFrom(other);
        } else {
            ValueUtils.throwInvalidObjectType();
        }
    }

    @Override
    public final CloneableState createElement() {
        throw new NullPointerException();
    }
}
