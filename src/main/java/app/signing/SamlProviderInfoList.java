package app.signing;

public final class SamlProviderInfoList
        extends
        LockableList {

    public final SamlProviderInfo itemAt(int index) {
        return ((SamlProviderInfo) this.items.get(index));
    }

    @Override
    public final LockableList createEmpty() {
        return new SamlProviderInfoList();
    }

    /**
     * Only another SamlProviderInfoList can be copied in. Any other source fails before the base copy
     * runs.
     */
    @Override
    public final void copyFrom(LockableList src) {
        // Validate.
        if (!(src instanceof SamlProviderInfoList)) {
            ValueUtils.throwInvalidObjectType();
        }

        super.copyFrom(src);
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
