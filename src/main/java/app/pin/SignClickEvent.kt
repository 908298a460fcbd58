package app.pin

import android.content.Context
import com.symedor.pdfium.pdfviewer.PDFView

/**
 * Event invoked when the Sign button is pressed
 */
data class SignClickEvent (
    val pdfView: PDFView,
    val context: Context
): ViewEvent() {
    /**
     * The log label reads OnSignClick, and the view and context print through their own toString.
     */
    override fun toString(): String {
        return "OnSignClick(pdfView=$pdfView, context=$context)"
    }
}
