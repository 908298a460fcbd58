/*
 * A LockableList whose createEmpty returns another LockableListCopy and whose copyFrom accepts
 * only LockableListCopy sources, rejecting any other type through throwInvalidObjectType before
 * the base copy runs.
 */
package app.signing;

public final class LockableListCopy extends LockableList {

    @Override
    public final CloneableState createElement() {
        throw null;
    }

    @Override
    public final LockableList createEmpty() {
        return new LockableListCopy();
    }

    @Override
    public final void copyFrom(LockableList source) {
        if (!(source instanceof LockableListCopy)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        super.copyFrom(source);
    }
}
