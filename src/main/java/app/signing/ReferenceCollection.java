package app.signing;

public final class ReferenceCollection extends LockableList
{
    @Override
    public final LockableList createEmpty()
    {
        return new ReferenceCollection();
    }

    @Override
    public final CloneableState createElement()
    {
    	throw null;
    }

    @Override
    public final void copyFrom(LockableList x)
    {
    	// Only another ReferenceCollection can be copied from; any other type goes to
    	// ValueUtils.throwInvalidObjectType.
    	if (!(x instanceof ReferenceCollection))
    		ValueUtils.throwInvalidObjectType();
        super.copyFrom(x);
    }
}
