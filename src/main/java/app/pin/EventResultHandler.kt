/*
 * Turns view model events into actions on the launcher activity. A signature response sets the
 * activity result and finishes it. A password reload rebuilds the PDF view from the launcher's
 * file URI, and its outcome goes back to the view model as further events. All other events are
 * ignored.
 */
package app.pin

import android.app.Activity
import android.content.Intent
import com.symedor.pdfium.pdfviewer.scroll.DefaultScrollHandle
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

internal class EventResultHandler(
    private val launcher: SignplySdkDniLauncher
) {
    fun handle(event: ActionBase) {
        when (event) {
            is ReturnSignatureResponse -> {
                // The error takes precedence, so the signed URI is used only when error is null;
                // if both are null, nothing happens and the activity stays open.
                event.error?.let {
                    val intent = Intent()
                    intent.putExtra(
                        "signplySdkDniThrowable",
                        it
                    )
                    launcher.setResult(
                        Activity.RESULT_FIRST_USER,
                        intent
                    )
                    launcher.finish()
                } ?: event.signedUri?.let {
                    val intent = Intent()
                    intent.data = it
                    launcher.setResult(
                        Activity.RESULT_OK,
                        intent
                    )
                    launcher.finish()
                }
            }
            is ReloadPdfWithNewPassword -> {
                // Reloads the document from the start with the new password: a failed load reports
                // a render error, and a successful load hides the password dialog.
                launcher.pdfView.fromUri(launcher.fileUri)
                    .password(event.newPassword)
                    .enableAnnotationRendering(true)
                    .spacing(1)
                    .scrollHandle(DefaultScrollHandle(launcher.pdfView.context))
                    .onError {
                        onDocumentError(launcher, it)
                    }
                    .onLoad {
                        onDocumentLoaded(launcher, it)
                    }
                    .load()
            }
            else -> { /* NOOP */ }
        }
    }

    companion object {
        private fun onDocumentError(launcher: SignplySdkDniLauncher, e: Throwable) {
            launcher.viewModel.onEvent(RenderPdfErrorEvent(e, false))
        }

        private fun onDocumentLoaded(launcher: SignplySdkDniLauncher, pageCount: Int) {
            launcher.viewModel.onEvent(HideDocumentPasswordDialog)
        }
    }
}
