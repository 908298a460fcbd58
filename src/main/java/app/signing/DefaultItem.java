package app.signing;

public final class DefaultItem extends LockableList
{
    @Override
    public final CloneableState createElement()
    {
        throw new NullPointerException();
    }

    @Override
    public final LockableList createEmpty()
    {
        return new DefaultItem();
    }

    /**
     * Only another DefaultItem is accepted; the element copy itself is inherited.
     */
    @Override
    public final void copyFrom(LockableList value)
    {
        if (!(value instanceof DefaultItem))
        {
            ValueUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }
}
