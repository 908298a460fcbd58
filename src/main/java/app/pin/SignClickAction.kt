package app.pin

import android.content.Context
import com.symedor.pdfium.pdfviewer.PDFView

/**
 * Sends [SignClickEvent] with the given view and context to the handler
 */
class SignClickAction(
    private val onSign: (ViewEvent) -> Unit,
    private val pdfView: PDFView,
    private val context: Context
): () -> Unit {

    /**
     * Builds a fresh event on each click from the view and context captured at construction.
     */
    override fun invoke() {
        onSign(SignClickEvent(pdfView, context))
    }

}
