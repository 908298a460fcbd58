package app.pin

/**
 * Action that does nothing
 */
object NoOpAction: () -> Unit {

    /**
     * Fits any () -> Unit slot, and as one shared object it needs no allocation per use.
     */
    override fun invoke() {}

}
