package app.signing;

/**
 * Like ReadOnlyState, but with the inherited copyFrom and element creation that throws.
 */
public final class DefaultState extends LockableList {
	public DefaultState() {
		super();
	}

	@Override
	public final LockableList createEmpty() {
		return new DefaultState();
	}

	@Override
	public final CloneableState createElement() {
		throw null;
	}
}
