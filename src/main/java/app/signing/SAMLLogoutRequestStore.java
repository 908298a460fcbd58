/*
 * A LockableList whose createEmpty returns this same type, whose copyFrom is limited to its own
 * type, and which never builds elements itself.
 */
package app.signing;

public final class SAMLLogoutRequestStore extends LockableList
{
    @Override
    public final CloneableState createElement()
    {
        // Every call fails, so no element can be made through this factory.
        throw new NullPointerException();
    }

    @Override
    public final LockableList createEmpty()
    {
        return new SAMLLogoutRequestStore();
    }

    /**
     * Only another SAMLLogoutRequestStore is accepted; the element copy itself is inherited.
     */
    @Override
    public final void copyFrom(LockableList value)
    {
        if (!(value instanceof SAMLLogoutRequestStore))
        {
            // A null value also reaches here, because instanceof is false for null.
            ValueUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }
}
