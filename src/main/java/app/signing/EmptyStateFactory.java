package app.signing;

public final class EmptyStateFactory extends LockableList
{
	@Override
	public final LockableList createEmpty()
	{
		return new EmptyStateFactory();
	}

	@Override
	public final CloneableState createElement()
	{
		// Always throws NullPointerException; this list cannot create elements itself.
		throw null;
	}
}
