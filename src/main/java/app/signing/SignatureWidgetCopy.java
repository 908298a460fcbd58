package app.signing;

public final class SignatureWidgetCopy extends LockableList {

    @Override
    public final LockableList newInstance() {
        return new SignatureWidgetCopy();
    }

    @Override
    public final void copyFrom(LockableList sourceParam) {
        // Only another SignatureWidgetCopy is accepted. Copying of the elements is done by the
        // base list.
        if (!(sourceParam instanceof SignatureWidgetCopy)) {
            ValueUtils.throwInvalidObjectType();
        }

        super.copyFrom(sourceParam);
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
