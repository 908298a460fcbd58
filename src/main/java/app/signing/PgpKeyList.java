/*
 * LockableList of PgpKeyHolder entries. getKey reads and casts a stored element directly. copyFrom
 * accepts only another PgpKeyList and then deep-copies through the base class.
 */
package app.signing;

public final class PgpKeyList extends app.signing.LockableList
{
    public PgpKeyList()
    {
    }

    @Override
    public app.signing.LockableList newInstance()
    {
        return new PgpKeyList();
    }

    @Override
    public app.signing.CloneableState createElement()
    {
        throw null;
    }

    /**
     * A null slot returns null; an element of another type throws ClassCastException.
     */
    public PgpKeyHolder getKey(int index)
    {
        return (PgpKeyHolder)this.items.get(index);
    }

    @Override
    public void copyFrom(app.signing.LockableList x)
    {
        if (x instanceof app.signing.PgpKeyList)
        {
            super.copyFrom(x);
        }
        else
        {
            // Any list of another type is rejected.
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }
}
