package app.signing;

public final class ConfigEntryList extends LockableList {
    @Override
    public LockableList createEmpty() {
        return new ConfigEntryList();
    }

    /**
     * Always throws, so this list never creates elements itself.
     */
    @Override
    public CloneableState createElement() {
        throw null;
    }

    /**
     * Throws ClassCastException if a stored item is not a KeyMaterialRecord.
     */
    public KeyMaterialRecord getItem(int index) {
        return (KeyMaterialRecord) items.get(index);
    }

    @Override
    public void copyFrom(LockableList other) {
        // Only another ConfigEntryList can be copied; any other type goes to
        // throwInvalidObjectType.
        if (other instanceof ConfigEntryList)
            super.copyFrom(other);
        else
            ValueUtils.throwInvalidObjectType();
    }
}
