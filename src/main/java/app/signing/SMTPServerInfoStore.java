package app.signing;

public final class SMTPServerInfoStore extends LockableList
{
    @Override
    public final LockableList createEmpty()
    {
        return new SMTPServerInfoStore();
    }

    @Override
    public final CloneableState createElement()
    {
        // Always throws, so elements cannot be created through this list.
        throw new NullPointerException();
    }
}
