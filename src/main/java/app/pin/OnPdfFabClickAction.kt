/*
 * A click handler that sends the view model a sign event built from the launcher's pdfView and the
 * launcher itself.
 */
package app.pin

import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class OnPdfFabClickAction(
    val launcher: SignplySdkDniLauncher,
) : () -> Unit {
    override fun invoke() {
        launcher.viewModel.onEvent(SignClickEvent(launcher.pdfView, launcher))
    }
}
