package app.signing;

/**
 * List that cannot create elements; copyFrom accepts only another EmptyState.
 */
public final class EmptyState extends LockableList
{
	@Override
	public final LockableList createEmpty()
	{
		return new EmptyState();
	}

	@Override
	public final void copyFrom(LockableList v)
	{
		LockableList t = v instanceof EmptyState? (EmptyState)v : null;
		if (t == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(t);
	}

	@Override
	public final CloneableState createElement()
	{
		throw null;
	}
}
