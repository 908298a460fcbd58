package app.signing;

/**
 * List whose new elements are XAdESSignatureData. copyFrom accepts only another ProxySession.
 */
public final class ProxySession extends TypedRecord
{
	@Override
	public final LockableList createEmpty()
	{
		return new ProxySession();
	}

	@Override
	public final void copyFrom(LockableList v)
	{
		LockableList t = v instanceof ProxySession? (ProxySession)v : null;
		if (t == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(t);
	}

	@Override
	public final CloneableState createElement()
	{
		return new XAdESSignatureData();
	}
}
