/*
 * A LockableList variant with no element factory: createElement always throws, createEmpty yields
 * a new empty SamlAttributeStateList, and copyFrom takes only a source of this same class before
 * the base class copies it.
 */
package app.signing;

public final class SamlAttributeStateList extends LockableList {
    @Override
    public final CloneableState createElement() {
        throw new NullPointerException();
    }

    @Override
    public final LockableList createEmpty() {
        return new SamlAttributeStateList();
    }

    @Override
    public final void copyFrom(LockableList src) {
        if (!(src instanceof SamlAttributeStateList)) {
            ValueUtils.throwInvalidObjectType();
            throw new NullPointerException();
        }
        else {
            super.copyFrom(src);
        }
    }
}
