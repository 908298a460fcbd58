package app.signing;

public final class KeyMaterialRecordList extends LockableList {
    @Override
    public LockableList createEmpty() {
        return new KeyMaterialRecordList();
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
        // Only another KeyMaterialRecordList can be copied; any other type goes to
        // throwInvalidObjectType.
        if (other instanceof KeyMaterialRecordList)
            super.copyFrom(other);
        else
            ValueUtils.throwInvalidObjectType();
    }
}
