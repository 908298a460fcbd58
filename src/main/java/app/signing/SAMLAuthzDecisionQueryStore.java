package app.signing;

public final class SAMLAuthzDecisionQueryStore extends LockableList
{
    @Override
    public final LockableList createEmpty()
    {
        return new SAMLAuthzDecisionQueryStore();
    }

    @Override
    public final CloneableState createElement()
    {
    	throw null;
    }

    @Override
    public final void copyFrom(LockableList x)
    {
    	// Only another SAMLAuthzDecisionQueryStore can be copied from; any other type goes to
    	// ValueUtils.throwInvalidObjectType.
    	if (!(x instanceof SAMLAuthzDecisionQueryStore))
    		ValueUtils.throwInvalidObjectType();
        super.copyFrom(x);
    }
}
