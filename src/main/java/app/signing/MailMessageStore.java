package app.signing;

/**
 * List without elements; it only creates further empty instances.
 */
public final class MailMessageStore extends LockableList {
    public MailMessageStore() {
        super();
    }

    /**
     * A copy of an empty list is again an empty list of this type.
     */
    @Override
    public final LockableList createEmpty() {
        return new MailMessageStore();
    }

    @Override
    public final CloneableState createElement()
    {
        // since there are no elements we should not arrive here
        throw null;
    }
}
