package app.signing;

public final class SecondItemList
        extends
        LockableList {

    public final SamlProviderInfo itemAt(int index) {
        return ((SamlProviderInfo) this.items.get(index));
    }

    @Override
    public final LockableList createEmpty() {
        return new SecondItemList();
    }

    /**
     * Only another SecondItemList can be copied in. Any other source fails before the base copy
     * runs.
     */
    @Override
    public final void copyFrom(LockableList src) {
        // Validate.
        if (!(src instanceof SecondItemList)) {
            ValueUtils.throwInvalidObjectType();
        }

        super.copyFrom(src);
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
