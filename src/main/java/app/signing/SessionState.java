package app.signing;

/**
 * List whose new elements are SignatureInfoProperties. copyFrom accepts only another SessionState.
 */
public final class SessionState extends BaseList
{
	@Override
	public final LockableList createEmpty()
	{
		return new SessionState();
	}

	@Override
	public final void copyFrom(LockableList v)
	{
		LockableList t = v instanceof SessionState? (SessionState)v : null;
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
