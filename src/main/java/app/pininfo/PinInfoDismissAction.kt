/*
 * Wraps a lambda as a named function type that forwards every call.
 */
package app.pininfo

class PinInfoDismissAction(
    private val action: () -> Unit
): () -> Unit {

    override fun invoke() = action()

}
