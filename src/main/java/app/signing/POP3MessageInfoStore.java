package app.signing;

public final class POP3MessageInfoStore extends LockableList {
    /**
     * Returns null when the element at index is not a TimedLabel, so callers must check the
     * result.
     */
    public final TimedLabel getRecord(int index) {
        Object val = items.get(index);
        TimedLabel result = null;
        if (val instanceof TimedLabel)
            result = (TimedLabel) val;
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
