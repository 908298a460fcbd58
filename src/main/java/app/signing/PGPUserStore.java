package app.signing;

public final class PGPUserStore extends LockableList {

    @Override
    public final LockableList createEmpty() {
        return new PGPUserStore();
    }

    /**
     * Only another PGPUserStore is accepted. Any other list type is rejected before the base copy
     * runs.
     */
    @Override
    public final void copyFrom(final LockableList source) {
        if (!(source instanceof PGPUserStore)) {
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
