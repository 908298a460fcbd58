package app.signing;

public final class ValidatorCopy extends LockableList
{

	@Override
	public final CloneableState createElement()
	{
		throw null;
	}

	@Override
	public final LockableList createEmpty()
	{
		return new ValidatorCopy();
	}
	
	@Override
	public final void copyFrom(LockableList v) {
        // Only another ValidatorCopy may be copied; other types are reported before super.copyFrom
        // runs.
        if (!(v instanceof ValidatorCopy)) ValueUtils.throwInvalidObjectType();
        super.copyFrom(v);
    }
}
