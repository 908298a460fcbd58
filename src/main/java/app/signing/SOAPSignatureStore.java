package app.signing;

/**
 * Element factory yields WsSecurityElement instances.
 */
public final class SOAPSignatureStore extends BaseList {
    @Override
    public final LockableList createEmpty() {
        return new SOAPSignatureStore();
    }

    @Override
    public final void copyFrom(final LockableList v) {
        // Only another SOAPSignatureStore can be copied in; any other list raises an invalid-type
        // error.
        if (!(v instanceof SOAPSignatureStore)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        super.copyFrom(v);
    }

    @Override
    public final CloneableState createElement() {
        return new WsSecurityElement();
    }

    public SOAPSignatureStore() {
    }
}
