package app.signing;

public final class SAMLAuthnRequestStore extends LockableList {

    @Override
    public final LockableList newInstance() {
        return new SAMLAuthnRequestStore();
    }

    @Override
    public final void copyFrom(LockableList sourceParam) {
        // Only another SAMLAuthnRequestStore is accepted. Copying of the elements is done by the
        // base list.
        if (!(sourceParam instanceof SAMLAuthnRequestStore)) {
            ValueUtils.throwInvalidObjectType();
        }

        super.copyFrom(sourceParam);
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
