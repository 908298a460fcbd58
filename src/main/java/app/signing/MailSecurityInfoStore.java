package app.signing;

/**
 * Like PDFPageStore, but with the inherited copyFrom and element creation that throws.
 */
public final class MailSecurityInfoStore extends LockableList {
	public MailSecurityInfoStore() {
		super();
	}

	@Override
	public final LockableList createEmpty() {
		return new MailSecurityInfoStore();
	}

	@Override
	public final CloneableState createElement() {
		throw null;
	}
}
