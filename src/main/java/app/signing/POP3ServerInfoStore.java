package app.signing;

public final class POP3ServerInfoStore extends LockableList
{
	@Override
	public final LockableList createEmpty()
	{
		return new POP3ServerInfoStore();
	}

	@Override
	public final CloneableState createElement()
	{
		// Always throws NullPointerException; this list cannot create elements itself.
		throw null;
	}
}
