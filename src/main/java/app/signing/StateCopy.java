package app.signing;

public final class StateCopy extends LockableList {

    @Override
    public final LockableList createEmpty() {
        // Returns the same subclass so copies keep their type.
        return new StateCopy();
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }

    @Override
    public final void copyFrom(LockableList lockableList) {
        // Copying only accepts another StateCopy; any other list type raises an invalid-object
        // error.
        if(lockableList instanceof StateCopy) {
            super.copyFrom(lockableList);
        }
        else {
            ValueUtils.throwInvalidObjectType();
        }
    }
}
