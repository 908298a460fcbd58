package app.signing;

public final class ListTypeC extends app.signing.LockableList
{
    public ListTypeC()
    {
    }

    @Override
    public app.signing.LockableList newInstance()
    {
        return new ListTypeC();
    }

    @Override
    public app.signing.CloneableState createElement()
    {
        // Throwing null raises a NullPointerException, so this list never creates elements.
        throw null;
    }

    @Override
    public void copyFrom(app.signing.LockableList x)
    {
        // Only another ListTypeC can be copied from; any other list type throws.
        if (x instanceof app.signing.ListTypeC)
        {
            super.copyFrom(x);
        }
        else
        {
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }
}
