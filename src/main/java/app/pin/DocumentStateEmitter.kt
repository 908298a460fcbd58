/*
 * Emits a reload event carrying the document password currently held in the view model's state.
 */
package app.pin

internal class DocumentStateEmitter(
    private val viewModel: LauncherViewModel
) {
    suspend fun emit() {
        viewModel.mutableEvents.emit(
            ReloadPdfWithNewPassword(
                viewModel.state.value.documentPassword
            )
        )
    }
}
