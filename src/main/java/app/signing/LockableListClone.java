/*
 * A LockableList whose createEmpty returns another LockableListClone and whose copyFrom accepts
 * only LockableListClone sources, rejecting any other type through throwInvalidObjectType before
 * the base copy runs.
 */
package app.signing;

public final class LockableListClone extends LockableList {

    @Override
    public final CloneableState createElement() {
        throw null;
    }

    @Override
    public final LockableList createEmpty() {
        return new LockableListClone();
    }

    @Override
    public final void copyFrom(LockableList source) {
        if (!(source instanceof LockableListClone)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        super.copyFrom(source);
    }
}
