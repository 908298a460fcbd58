package app.signing;

public final class DocumentRecordList extends app.signing.LockableList
{

    @Override
    public app.signing.LockableList newInstance()
    {
        return new DocumentRecordList();
    }

    @Override
    public app.signing.CloneableState createElement()
    {
        // Throwing null raises a NullPointerException, so this list never creates its own
        // elements.
        throw null;
    }
}
