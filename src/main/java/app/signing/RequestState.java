package app.signing;

@SuppressWarnings("serial")
public final class RequestState extends LockableList
{
	@Override
	public final LockableList createEmpty() {
		return new RequestState();
	}

	@Override
	public final void copyFrom(LockableList list) {
		// Copying is accepted only from another RequestState.
		if (!(list instanceof RequestState)) {
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(list);
	}

	@Override
	public final CloneableState createElement() {
		// Elements are never created through this list; any call throws.
		throw new NullPointerException();
	}
}
