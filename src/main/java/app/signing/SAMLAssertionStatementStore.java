package app.signing;

/**
 * List that can only be copied from another SAMLAssertionStatementStore.
 */
public final class SAMLAssertionStatementStore extends LockableList {
    @Override
    public final LockableList createEmpty() {
        return new SAMLAssertionStatementStore();
    }

    /**
     * @param source Source list
     */
    @Override
    public final void copyFrom(LockableList source) {
        // Any other list type raises an invalid-object-type error before anything is copied.
        if (!(source instanceof SAMLAssertionStatementStore)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public final ListEntry createEntry() {
        // entries cannot be created for this list
        throw null;
    }
}
