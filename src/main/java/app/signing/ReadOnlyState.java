package app.signing;

/**
 * List type whose copyFrom accepts only another ReadOnlyState.
 */
public final class ReadOnlyState extends LockableList {
	public ReadOnlyState() {
		super();
	}

	@Override
	public final LockableList createEmpty() {
		return new ReadOnlyState();
	}

	@Override
	public final CloneableState createElement() {
		// Element creation is unsupported: throw null raises NullPointerException.
		throw null;
	}

	@Override
	public final void copyFrom(LockableList other) {
		if ((other instanceof ReadOnlyState))
			super.copyFrom(other);
		else
			ValueUtils.throwInvalidObjectType();
	}
}
