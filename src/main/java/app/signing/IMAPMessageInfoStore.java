package app.signing;

// List container with typed access
public final class IMAPMessageInfoStore extends LockableList {
   
    // Element factory override
    @Override
    public final LockableList createEmpty() {
        // Each copy is created as a new, empty IMAPMessageInfoStore.
        return new IMAPMessageInfoStore();
    }

    /**
     * Always throws NullPointerException, so this list never creates elements by itself.
     */
    @Override
    public final CloneableState createElement() {
        // Not supported for this list type
        throw new NullPointerException();
    }

    // Indexed accessor with type check
    public final MailMessageRecord itemAt(int index) {
        Object value = items.get(index);

        // Returns null instead of throwing when the stored element is not a MailMessageRecord.
        return (value instanceof MailMessageRecord) ? (MailMessageRecord) value : null;
    }
}
