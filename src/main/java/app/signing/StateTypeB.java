/*
 * List type built on LockableList. createEmpty yields a new StateTypeB, and copyFrom accepts only
 * StateTypeB sources before delegating to LockableList.copyFrom.
 */
package app.signing;

public final class StateTypeB extends LockableList {
    public StateTypeB() {}
    @Override public final CloneableState createElement() { throw null; }
    @Override public final LockableList createEmpty() { return new StateTypeB(); }
    @Override public final void copyFrom(LockableList src) {
        if (!(src instanceof StateTypeB)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(src);
    }
}
