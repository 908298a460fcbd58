/*
 * Concrete LockableList whose newInstance yields a fresh MailboxStateList, so the inherited clone
 * and copy keep this type.
 */
package app.signing;

public final class MailboxStateList extends app.signing.LockableList
{

    @Override
    public app.signing.LockableList newInstance()
    {
        return new MailboxStateList();
    }

    @Override
    public app.signing.CloneableState createElement()
    {
        throw null;
    }
}
