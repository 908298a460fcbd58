package app.signing;

public final class OtherListNode extends LockableList
{
	@Override
	public LockableList createEmpty()
	{
		return new OtherListNode();
	}

	@Override
	public void copyFrom(LockableList another)
	{
		// Copies only from another OtherListNode; any other list type raises an invalid object
		// type error.
		if (another instanceof OtherListNode)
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

	public OtherListNode()
	{
		super();
	}
}
