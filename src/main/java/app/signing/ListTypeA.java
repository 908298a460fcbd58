package app.signing;

public final class ListTypeA extends app.signing.LockableList
{

    @Override
    public app.signing.LockableList newInstance()
    {
        return new ListTypeA();
    }

    @Override
    public app.signing.CloneableState createElement()
    {
        // Throwing null raises a NullPointerException, so this list never creates its own
        // elements.
        throw null;
    }
}
