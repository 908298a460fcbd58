package app.signing;

@SuppressWarnings("serial")
public final class SAMLAssertionStore extends LockableList
{
	@Override
	public final LockableList createEmpty() {
		return new SAMLAssertionStore();
	}

	@Override
	public final void copyFrom(LockableList list) {
		// Copying is accepted only from another SAMLAssertionStore.
		if (!(list instanceof SAMLAssertionStore)) {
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
