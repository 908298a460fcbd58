/*
 * List type built on LockableList. createEmpty yields a new StateTypeA, and copyFrom accepts only
 * StateTypeA sources before delegating to LockableList.copyFrom.
 */
package app.signing;

public final class StateTypeA extends LockableList {
    public StateTypeA() {}
    @Override public final CloneableState createElement() { throw null; }
    @Override public final LockableList createEmpty() { return new StateTypeA(); }
    @Override public final void copyFrom(LockableList src) {
        if (!(src instanceof StateTypeA)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(src);
    }
}
