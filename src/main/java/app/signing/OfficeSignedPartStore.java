package app.signing;

public final class OfficeSignedPartStore extends LockableList {

    @Override
    public final LockableList createEmpty() {
        // Returns the same subclass so copies keep their type.
        return new OfficeSignedPartStore();
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }

    @Override
    public final void copyFrom(LockableList lockableList) {
        // Copying only accepts another OfficeSignedPartStore; any other list type raises an invalid-object
        // error.
        if(lockableList instanceof OfficeSignedPartStore) {
            super.copyFrom(lockableList);
        }
        else {
            ValueUtils.throwInvalidObjectType();
        }
    }
}
