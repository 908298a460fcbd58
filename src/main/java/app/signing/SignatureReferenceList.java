/*
 * Typed list of SignatureReference entries built on LockableList: entries are read back by
 * casting, copies are taken only from another list of this type, and the list never creates
 * elements itself.
 */
package app.signing;

public final class SignatureReferenceList extends LockableList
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
        return new SignatureReferenceList();
    }

    /**
     * Casts the item stored at index, so an item of any other type throws ClassCastException.
     */
    public final SignatureReference getEntryAt(int index)
    {
        return (SignatureReference) items.get(index);
    }

    @Override
    public final void copyFrom(LockableList source)
    {
        if (!(source instanceof SignatureReferenceList))
        {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        super.copyFrom(source);
    }

    public SignatureReferenceList()
    {
        super();
    }
}
