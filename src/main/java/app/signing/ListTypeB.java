package app.signing;

public final class ListTypeB extends app.signing.LockableList
{

    @Override
    public app.signing.LockableList newInstance()
    {
        return new ListTypeB();
    }

    @Override
    public app.signing.CloneableState createElement()
    {
        // Throwing null raises a NullPointerException, so this list never creates elements.
        throw null;
    }
}
