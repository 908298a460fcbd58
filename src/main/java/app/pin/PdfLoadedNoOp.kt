/*
 * Callback that accepts a loaded PDFView and does nothing with it.
 */
package app.pin

import com.symedor.pdfium.pdfviewer.PDFView

object PdfLoadedNoOp : (PDFView) -> Unit {
  override fun invoke(view: PDFView) {}
}
