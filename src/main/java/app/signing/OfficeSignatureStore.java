/*
 * Typed BaseList of signature entries where createEmpty returns the same subclass, so empty copies
 * keep this type, and copyFrom checks the source type before the base copy runs.
 */
package app.signing;

/**
 * List whose new elements are SignatureInfoProperties. copyFrom accepts only another OfficeSignatureStore.
 */
public final class OfficeSignatureStore extends BaseList
{
	@Override
	public final LockableList createEmpty()
	{
		return new OfficeSignatureStore();
	}

	@Override
	public final void copyFrom(LockableList v)
	{
		// A null v also fails instanceof, so it takes the same invalid-type path.
		LockableList t = v instanceof OfficeSignatureStore? (OfficeSignatureStore)v : null;
		if (t == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(t);
	}

	@Override
	public final CloneableState createElement()
	{
		return new SignatureInfoProperties();
	}
}
