package app.signing;

/**
 * A {@link CopyableBase} whose {@link #createEmpty()} returns a new instance of this class.
 *
 * @see CopyableBase
 * @see CopyableBase#createEmpty()
 */
public final class IMAPServerInfoStore extends CopyableBase {
    /**
     * Creates a new instance of this class.
     *
     * @return a new {@link IMAPServerInfoStore}
     */
    @Override
    public final CopyableBase createEmpty() {
        // The new instance is built with the default constructor, so nothing is copied from this
        // one.
        return new IMAPServerInfoStore();
    }

    /**
     * Not supported by this class.
     *
     * @return never returns normally
     * @throws NullPointerException always
     */
    @Override
    public final Copyable createElement() {
        // Any caller reaching this gets an exception and never a Copyable, so code handling
        // CopyableBase generically must not call it here.
        throw null;
    }
}
