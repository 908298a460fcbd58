package app.signing;

public final class SocketSettingsStore extends LockableList {
    @Override
    public final CloneableState createElement() {
        throw null;
    }

    @Override
    public final LockableList createEmpty() {
        return new SocketSettingsStore();
    }

    @Override
    public final void copyFrom(LockableList source) {
        // Only SocketSettingsStore sources are accepted. Any other list type throws before anything is
        // copied.
        if (!(source instanceof SocketSettingsStore)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        super.copyFrom(source);
    }
}
