package app.signing;

public final class PgpSignatureList
        extends
        LockableList {

    public final PgpSignatureHolder itemAt(int index) {
        return ((PgpSignatureHolder) this.items.get(index));
    }

    @Override
    public final LockableList createEmpty() {
        return new PgpSignatureList();
    }

    /**
     * Only another PgpSignatureList can be copied in. Any other source fails before the base copy
     * runs.
     */
    @Override
    public final void copyFrom(LockableList src) {
        // Validate.
        if (!(src instanceof PgpSignatureList)) {
            ValueUtils.throwInvalidObjectType();
        }

        super.copyFrom(src);
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
