/*
 * List type built on LockableList. createEmpty yields a new StateTypeC, and copyFrom accepts only
 * StateTypeC sources before delegating to LockableList.copyFrom.
 */
package app.signing;

public final class StateTypeC extends LockableList {
    public StateTypeC() {}
    @Override public final CloneableState createElement() { throw null; }
    @Override public final LockableList createEmpty() { return new StateTypeC(); }
    @Override public final void copyFrom(LockableList src) {
        if (!(src instanceof StateTypeC)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(src);
    }
}
