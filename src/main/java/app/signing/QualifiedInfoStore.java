package app.signing;

public final class QualifiedInfoStore extends LockableList {
    @Override
    public final void copyFrom(LockableList source) {
        // Any other list type is rejected before the base copy runs.
        if (!(source instanceof QualifiedInfoStore)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public final LockableList createEmpty() {
        return new QualifiedInfoStore();
    }

    @Override
    public final CloneableState createElement() {
        // throw null raises NullPointerException.
        throw null;
    }
}
