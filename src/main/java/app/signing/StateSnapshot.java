package app.signing;

/**
 * List that can only be copied from another StateSnapshot.
 */
public final class StateSnapshot extends LockableList {
    @Override
    public final LockableList createEmpty() {
        return new StateSnapshot();
    }

    /**
     * @param source Source list
     */
    @Override
    public final void copyFrom(LockableList source) {
        // Any other list type raises an invalid-object-type error before anything is copied.
        if (!(source instanceof StateSnapshot)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public final ListEntry createEntry() {
        // entries cannot be created for this list
        throw null;
    }
}
