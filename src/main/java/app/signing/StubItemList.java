package app.signing;

/**
 * copyFrom accepts only another StubItemList; any other list raises a type mismatch.
 */
public final class StubItemList extends LockableList {

	// This list does not create elements of its own
	@Override
	public final CloneableState createElement() {
		// Every call ends in NullPointerException.
		throw null;
	}

	@Override
	public final LockableList createEmpty() {
		return new StubItemList();
	}

	@Override
	public final void copyFrom(LockableList x) {
		if (!(x instanceof StubItemList)) {
			ValueUtils.raiseTypeMismatch();
			throw null;
		}
		super.copyFrom(x);
	}

}
