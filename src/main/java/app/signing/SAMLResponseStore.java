/*
 * Limits LockableList copying to SAMLResponseStore sources, and createEmpty gives a fresh instance
 * of the same type.
 */
package app.signing;

/**
 * List that cannot create elements; copyFrom accepts only another SAMLResponseStore.
 */
public final class SAMLResponseStore extends LockableList
{
	@Override
	public final LockableList createEmpty()
	{
		return new SAMLResponseStore();
	}

	@Override
	public final void copyFrom(LockableList v)
	{
		// Any other type, and null, narrows to null, which the next check rejects.
		LockableList t = v instanceof SAMLResponseStore? (SAMLResponseStore)v : null;
		if (t == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(t);
	}

	@Override
	public final CloneableState createElement()
	{
		// Every call fails.
		throw null;
	}
}
