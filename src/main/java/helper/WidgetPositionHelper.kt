package helper

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.symedor.pdfium.pdfviewer.PDFView
import com.symedor.signplysdk.data.CoordinatesESS
import sign.PdfSigner
import kotlin.math.roundToInt

/** Where the remote request's signature widget lies on the document. */
object WidgetPositionHelper {

    /** True when the widget, less its margin, lies within one page (the signing screen's rule). */
    fun isPositionValid(widget: View, pdfView: PDFView, margin: Int): Boolean =
        PdfSigner.isWidgetOnPage(widget as ConstraintLayout, pdfView, margin)

    /**
     * The widget's box, less its margin, in PDF points of the page under its bottom edge (origin at
     * the page's bottom left; page zero-based, as in CoordinatesESS).
     */
    fun calculateCoordinates(widget: View, pdfView: PDFView, margin: Int): CoordinatesESS {
        val pdfFile = pdfView.pdfFile
        val left = -pdfView.currentXOffset + widget.x + margin
        val top = -pdfView.currentYOffset + widget.y + margin
        val right = left + widget.width - margin * 2
        val bottom = top + widget.height - margin * 2
        val page = pdfFile.getPageAtOffset(bottom, pdfView.zoom)
        val size = pdfFile.getScaledPageSize(page, pdfView.zoom)
        val startX = pdfFile.getSecondaryPageOffset(page, pdfView.zoom).roundToInt()
        val startY = pdfFile.getPageOffset(page, pdfView.zoom).roundToInt()
        val map = { x: Float, y: Float ->
            pdfFile.mapDeviceCoordsToPage(page, startX, startY, size.width.roundToInt(), size.height.roundToInt(),
                pdfFile.getPageRotation(page), x.roundToInt(), y.roundToInt())
        }
        val bottomLeft = map(left, bottom)
        val topRight = map(right, top)
        return CoordinatesESS(bottomLeft.x.roundToInt(), bottomLeft.y.roundToInt(),
            (topRight.x - bottomLeft.x).roundToInt(), (topRight.y - bottomLeft.y).roundToInt(), page)
    }
}
