/*
 * A LockableList that can only be made empty or filled by copying: createElement always throws,
 * createEmpty returns a fresh instance, and copyFrom accepts only another CopyableNodeA before
 * handing off to the base copy.
 */
package app.signing;

public final class CopyableNodeA extends LockableList {
    @Override
    public final CloneableState createElement() {
        throw new NullPointerException();
    }

    @Override
    public final LockableList createEmpty() {
        return new CopyableNodeA();
    }

    @Override
    public final void copyFrom(LockableList src) {
        if (!(src instanceof CopyableNodeA)) {
            ValueUtils.throwInvalidObjectType();
            throw new NullPointerException();
        }
        else {
            super.copyFrom(src);
        }
    }
}
