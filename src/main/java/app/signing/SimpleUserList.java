package app.signing;

/**
 * Element factory yields WsSecurityElement instances.
 */
public final class SimpleUserList extends BaseList {
    @Override
    public final LockableList createEmpty() {
        return new SimpleUserList();
    }

    @Override
    public final void copyFrom(final LockableList v) {
        // Only another SimpleUserList can be copied in; any other list raises an invalid-type
        // error.
        if (!(v instanceof SimpleUserList)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        super.copyFrom(v);
    }

    @Override
    public final CloneableState createElement() {
        return new WsSecurityElement();
    }

    public SimpleUserList() {
    }
}
