package app.signing;

public final class SamlIdpEntryList extends CopyableBase
{
    @Override
    public final CopyableBase createEmpty()
    {
        return new SamlIdpEntryList();
    }

    /**
     * Throwing null raises a NullPointerException, so every call to this method fails.
     */
    @Override
    public final Copyable createElement()
    {
        // always fails for this block type
        throw null;
    }

    @Override
    public final void copyFrom(CopyableBase source)
    {
        // Copying is accepted only from another SamlIdpEntryList. Any other source type is rejected.
        if (source instanceof SamlIdpEntryList)
        {
            super.copyFrom(source);
        }
        else
            ValueUtils.throwInvalidObjectType();
    }
}
