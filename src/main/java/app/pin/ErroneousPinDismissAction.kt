/*
 * Adapts a dismiss handler to () -> Unit by calling it with DialogDismissEvent.
 */
package app.pin

class ErroneousPinDismissAction(
    private val onDismiss: (DialogDismissEvent) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        onDismiss(DialogDismissEvent)
    }
}
