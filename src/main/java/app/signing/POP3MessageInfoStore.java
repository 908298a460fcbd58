package app.signing;

public final class POP3MessageInfoStore extends LockableList {
    /**
     * Returns null when the element at index is not a POP3MessageInfoData, so callers must check the
     * result.
     */
    public final POP3MessageInfoData getRecord(int index) {
        Object val = items.get(index);
        POP3MessageInfoData result = null;
        if (val instanceof POP3MessageInfoData)
            result = (POP3MessageInfoData) val;
        return result;
    }

    @Override
    public final LockableList createEmpty() {
        return new POP3MessageInfoStore();
    }

    /**
     * Always throws NullPointerException, so this list cannot create elements through this method.
     */
    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
