package app.signing;

public final class SAMLManageNameIDRequestStore extends LockableList
{
	@Override
	public LockableList createEmpty()
	{
		return new SAMLManageNameIDRequestStore();
	}

	@Override
	public void copyFrom(LockableList another)
	{
		// Copies only from another SAMLManageNameIDRequestStore; other list types raise an invalid object type
		// error.
		if (another instanceof SAMLManageNameIDRequestStore)
			super.copyFrom(another);
		else
			ValueUtils.throwInvalidObjectType();
	}

	// This list does not create its own elements.
	@Override
	public CloneableState createElement()
	{
		throw null;
	}

	public SAMLManageNameIDRequestStore()
	{
		super();
	}
}
