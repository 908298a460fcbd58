/*
 * Stand-in for the PDF viewer's page model (the renderer, a native pdfium binding, cannot be had).
 * It reads the page count and each page's media box with PDFBox, which refuses a wrong password;
 * pages are laid out top to bottom, scaled to the view width. Rotation is taken as 0 and text
 * search finds nothing.
 */
package com.symedor.pdfium.pdfviewer

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import com.symedor.pdfium.PdfPasswordException
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException

class PdfFile(private val pageSizes: List<SizeF>, private val viewWidth: Int, private val spacing: Int) {

    val pagesCount: Int get() = pageSizes.size

    private val maxWidth: Float = pageSizes.maxOfOrNull { it.width } ?: 1f

    private fun scale(zoom: Float): Float = viewWidth / maxWidth * zoom

    fun getPageSizePoint(pageIndex: Int): RectF =
        pageSizes[pageIndex].let { RectF(0f, 0f, it.width, it.height) }

    fun getScaledPageSize(pageIndex: Int, zoom: Float): SizeF =
        pageSizes[pageIndex.coerceIn(0, pagesCount - 1)].let { SizeF(it.width * scale(zoom), it.height * scale(zoom)) }

    fun getPageOffset(pageIndex: Int, zoom: Float): Float =
        (0 until pageIndex).sumOf { (getScaledPageSize(it, zoom).height + spacing * zoom).toDouble() }.toFloat()

    fun getSecondaryPageOffset(pageIndex: Int, zoom: Float): Float =
        (maxWidth * scale(zoom) - getScaledPageSize(pageIndex, zoom).width) / 2

    /** The page under the offset, or -1 when the offset is on no page. */
    fun getPageAtOffsetReal(offset: Float, zoom: Float): Int {
        for (page in 0 until pagesCount) {
            val top = getPageOffset(page, zoom)
            if (offset >= top && offset <= top + getScaledPageSize(page, zoom).height) return page
        }
        return -1
    }

    /** The page under the offset, clamped to the first and last page. */
    fun getPageAtOffset(offset: Float, zoom: Float): Int {
        if (offset < 0) return 0
        for (page in 0 until pagesCount) {
            if (offset <= getPageOffset(page, zoom) + getScaledPageSize(page, zoom).height + spacing * zoom) return page
        }
        return pagesCount - 1
    }

    fun getPageRotation(pageIndex: Int): Int = 0

    /** Device pixels to PDF points (origin at the bottom left of the page). */
    fun mapDeviceCoordsToPage(
        pageIndex: Int, startX: Int, startY: Int, sizeX: Int, sizeY: Int, rotate: Int, deviceX: Int, deviceY: Int
    ): PointF {
        val page = pageSizes[pageIndex]
        val x = (deviceX - startX) * page.width / sizeX
        val y = page.height - (deviceY - startY) * page.height / sizeY
        return if (rotate == 2) PointF(page.width - x, page.height - y) else PointF(x, y)
    }

    fun newPageSearch(pageIndex: Int, text: String, matchCase: Boolean, matchWholeWord: Boolean) = PageSearch()

    /** Text search needs the renderer's text layer: nothing is ever found. */
    class PageSearch {
        fun prepareSearch() {}
        fun searchNext(): RectF? = null
        fun stopSearch() {}
    }

    companion object {
        /** Reads the page sizes in points with PDFBox; throws when the bytes are not a PDF or the password doesn't open them. */
        fun readPageSizes(bytes: ByteArray, password: String?): List<SizeF> {
            val document = try {
                Loader.loadPDF(bytes, password.orEmpty())
            } catch (e: InvalidPasswordException) {
                throw PdfPasswordException("Password required or incorrect password")
            }
            val sizes = document.use { doc -> doc.pages.map { SizeF(it.mediaBox.width, it.mediaBox.height) } }
            if (sizes.isEmpty()) throw java.io.IOException("PDF has no pages")
            return sizes
        }
    }
}
