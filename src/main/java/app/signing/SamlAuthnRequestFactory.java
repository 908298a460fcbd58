package app.signing;

public final class SamlAuthnRequestFactory extends LockableList
{
    @Override
    public final LockableList createEmpty()
    {
        return new SamlAuthnRequestFactory();
    }

    @Override
    public final CloneableState createElement()
    {
        // Always throws, so elements cannot be created through this list.
        throw new NullPointerException();
    }
}
