package app.pin

/**
 * Sends [CancelSelectionEvent] to the handler
 */
class DismissPinAction(private val onDismiss: (ViewEvent) -> Unit): () -> Unit {

    /**
     * Sends the shared CancelSelectionEvent object, since a dismissal carries no data.
     */
    override fun invoke() {
        onDismiss(CancelSelectionEvent)
    }

}
