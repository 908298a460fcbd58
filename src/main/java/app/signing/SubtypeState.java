package app.signing;

public final class SubtypeState extends LockableList {

    @Override
    public final LockableList createEmpty() {
        return new SubtypeState();
    }

    /**
     * Only another SubtypeState is accepted. Any other list type is rejected before the base copy
     * runs.
     */
    @Override
    public final void copyFrom(final LockableList source) {
        if (!(source instanceof SubtypeState)) {
            ValueUtils.throwInvalidObjectType();
        } else {
            super.copyFrom(source);
        }
    }

	@Override
	public final CloneableState createElement() {
		throw null;
	}

}
