package app.signing;

public final class SSHSettingsStore extends LockableList
{
	@Override
	public LockableList createEmpty()
	{
		return new SSHSettingsStore();
	}

	@Override
	public void copyFrom(LockableList another)
	{
		// Copies only from another SSHSettingsStore; any other list type raises an invalid object
		// type error.
		if (another instanceof SSHSettingsStore)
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

	public SSHSettingsStore()
	{
		super();
	}
}
