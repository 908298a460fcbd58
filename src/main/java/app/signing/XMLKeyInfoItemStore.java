package app.signing;

public final class XMLKeyInfoItemStore extends LockableList {
    @Override 
    public final LockableList createEmpty() {
        return new XMLKeyInfoItemStore();
    }

    @Override
    public final void copyFrom(LockableList source) {
        // Any other list type is rejected before the base copy runs.
        if (!(source instanceof XMLKeyInfoItemStore)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override 
    public final CloneableState createElement() {
        // throw null raises NullPointerException.
        throw null;
    }
}
