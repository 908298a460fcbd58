/*
 * Forwards a PDF rendering error from the viewer to the launcher's view model as a
 * RenderPdfErrorEvent, with its flag set to true.
 */
package app.pin

import com.symedor.pdfium.pdfviewer.listener.OnErrorListener
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class SignplySdkDniErrorListener (private val signplySdkDniLauncher: SignplySdkDniLauncher) : OnErrorListener {
    override fun onError(t: Throwable) {
        val viewModel = SignplySdkDniLauncher.getViewModel(signplySdkDniLauncher)
        viewModel.onEvent(RenderPdfErrorEvent(t, true))
    }
}
