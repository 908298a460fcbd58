package app.signing;

public final class FTPListEntryStore extends LockableList
{

	@Override
	public final CloneableState createElement()
	{
		throw null;
	}

	@Override
	public final LockableList createEmpty()
	{
		return new FTPListEntryStore();
	}
	
	@Override
	public final void copyFrom(LockableList v) {
        // Only another FTPListEntryStore may be copied; other types are reported before super.copyFrom
        // runs.
        if (!(v instanceof FTPListEntryStore)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(v);
    }
}
