/*
 * List type whose copyFrom accepts only another ExtendedRecord. Its createElement throws a
 * NullPointerException through throw null instead of creating an element.
 */
package app.signing;

public final class ExtendedRecord extends LockableList {
	@Override
	public final LockableList createEmpty() {
		return new ExtendedRecord();
	}

	@Override
	public final void copyFrom(LockableList obj) {
		if (!(obj instanceof ExtendedRecord)) {
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(obj);
	}

	@Override
	public final CloneableState createElement() {
		throw null;
	}
}
