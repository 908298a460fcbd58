package app.signing;

public final class EntryList2 extends LockableList
{
    @Override
    public final CloneableState createElement()
    {
        // Always fails; this list does not create elements itself.
        throw null;
    }

    @Override
    public final LockableList createEmpty()
    {
        return new EntryList2();
    }

    public final SignatureReference getEntryAt(int index)
    {
        return (SignatureReference) items.get(index);
    }

    @Override
    public final void copyFrom(LockableList source)
    {
        if (!(source instanceof EntryList2))
        {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        super.copyFrom(source);
    }

    public EntryList2()
    {
        super();
    }
}
