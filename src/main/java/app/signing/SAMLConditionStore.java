package app.signing;

// List container that only copies from lists of its own type
public final class SAMLConditionStore extends LockableList {
   
    // Element factory override
    @Override
    public final LockableList createEmpty() {
        return new SAMLConditionStore();
    }

    @Override
    public final CloneableState createElement() {
        // Not supported for this list type
        throw new NullPointerException();
    }

    // Copies elements from source list
    @Override
    public final void copyFrom(LockableList source) {
        if (!(source instanceof SAMLConditionStore)) {
            ValueUtils.throwInvalidObjectType();
            return;
        }

        super.copyFrom(source);
    }
}
