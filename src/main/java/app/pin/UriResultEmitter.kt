/*
 * Emits a signature response carrying the signed document's URI as a successful result.
 */
package app.pin

import android.net.Uri

internal class UriResultEmitter(
    private val viewModel: LauncherViewModel,
    private val uri: Uri
) {
    suspend fun emit() {
        viewModel.mutableEvents.emit(ReturnSignatureResponse(signedUri = uri))
    }
}
