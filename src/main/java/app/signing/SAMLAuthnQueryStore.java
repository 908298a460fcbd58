/*
 * A LockableList whose empty copies keep this type, which copies only from its own type and
 * refuses to build elements.
 */
package app.signing;

public final class SAMLAuthnQueryStore extends LockableList {
    @Override
    public final LockableList createEmpty() {
        return new SAMLAuthnQueryStore();
    }

    @Override
    public final void copyFrom(LockableList other) {
        if (other instanceof SAMLAuthnQueryStore) {
            super.copyFrom(other);
        } else {
            // Null also ends up here, since instanceof is false for null.
            ValueUtils.throwInvalidObjectType();
        }
    }

    @Override
    public final CloneableState createElement() {
        // Every call fails.
        throw new NullPointerException();
    }
}
