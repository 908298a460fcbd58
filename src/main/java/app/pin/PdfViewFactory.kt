/*
 * Ignores the given context and returns the one PDFView it was built with.
 */
package app.pin

import android.content.Context
import com.symedor.pdfium.pdfviewer.PDFView

class PdfViewFactory(
  private val view: PDFView
) : (Context) -> PDFView {
  override fun invoke(context: Context): PDFView {
    return view
  }
}
