package app.signing;

public final class ConfigBlockOne extends CopyableBase
{
    @Override
    public final CopyableBase createEmpty()
    {
        return new ConfigBlockOne();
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
        // Copying is accepted only from another ConfigBlockOne. Any other source type is rejected.
        if (source instanceof ConfigBlockOne)
        {
            super.copyFrom(source);
        }
        else
            ValueUtils.throwInvalidObjectType();
    }
}
