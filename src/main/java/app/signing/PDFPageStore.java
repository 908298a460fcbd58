package app.signing;

/**
 * List type whose copyFrom accepts only another PDFPageStore.
 */
public final class PDFPageStore extends LockableList {
	public PDFPageStore() {
		super();
	}

	@Override
	public final LockableList createEmpty() {
		return new PDFPageStore();
	}

	@Override
	public final CloneableState createElement() {
		// Element creation is unsupported: throw null raises NullPointerException.
		throw null;
	}

	@Override
	public final void copyFrom(LockableList other) {
		if ((other instanceof PDFPageStore))
			super.copyFrom(other);
		else
			ValueUtils.throwInvalidObjectType();
	}
}
