/*
 * Emits a signature response carrying the given error as its failure.
 */
package app.pin

internal class ErrorEmitter(
    private val viewModel: LauncherViewModel,
    private val error: Throwable
) {
    suspend fun emit() {
        viewModel.mutableEvents.emit(ReturnSignatureResponse(error = error))
    }
}
