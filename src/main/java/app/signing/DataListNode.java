package app.signing;

public final class DataListNode extends LockableList
{
	@Override
	public LockableList createEmpty()
	{
		return new DataListNode();
	}

	@Override
	public void copyFrom(LockableList another)
	{
		// Copies only from another DataListNode; other list types raise an invalid object type
		// error.
		if (another instanceof DataListNode)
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

	public DataListNode()
	{
		super();
	}
}
