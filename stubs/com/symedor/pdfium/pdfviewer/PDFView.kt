/*
 * Stand-in for the renamed PDF viewer (a native pdfium renderer that cannot be had). It loads the
 * page count and page sizes (PdfFile), draws each page as a white sheet with its number and scrolls
 * vertically; it renders no page content.
 */
package com.symedor.pdfium.pdfviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.symedor.pdfium.pdfviewer.listener.OnErrorListener
import com.symedor.pdfium.pdfviewer.listener.OnLoadCompleteListener
import com.symedor.pdfium.pdfviewer.listener.OnPageChangeListener

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    lateinit var pdfFile: PdfFile
        private set
    var currentXOffset: Float = 0f
        private set
    var currentYOffset: Float = 0f
        private set
    var zoom: Float = 1f
        private set
    val pageCount: Int get() = if (::pdfFile.isInitialized) pdfFile.pagesCount else 0

    private var onPageChange: OnPageChangeListener? = null
    private var currentPage = 0
    private var lastY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun fromUri(uri: Uri) = Configurator(uri)

    inner class Configurator(private val uri: Uri) {
        private var defaultPage = 0
        private var spacing = 0
        private var password: String? = null
        private var onLoad: OnLoadCompleteListener? = null
        private var onError: OnErrorListener? = null
        private var pageChange: OnPageChangeListener? = null

        fun defaultPage(page: Int) = apply { defaultPage = page }
        fun enableAnnotationRendering(enable: Boolean) = this
        fun spacing(spacing: Int) = apply { this.spacing = spacing }
        fun password(password: String?) = apply { this.password = password }
        fun onPageChange(listener: OnPageChangeListener) = apply { pageChange = listener }
        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }
        fun onError(listener: OnErrorListener) = apply { onError = listener }
        fun scrollHandle(handle: com.symedor.pdfium.pdfviewer.scroll.DefaultScrollHandle) = this

        fun load() {
            try {
                val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: throw java.io.FileNotFoundException(uri.toString())
                val sizes = PdfFile.readPageSizes(bytes, password)
                val spacingPx = (spacing * resources.displayMetrics.density).toInt()
                pdfFile = PdfFile(sizes, if (width > 0) width else resources.displayMetrics.widthPixels, spacingPx)
                onPageChange = pageChange
                val page = defaultPage.coerceIn(0, sizes.size - 1)
                currentYOffset = -pdfFile.getPageOffset(page, zoom)
                currentPage = page
                onLoad?.loadComplete(sizes.size)
                onPageChange?.onPageChanged(page, sizes.size)
                invalidate()
            } catch (t: Throwable) {
                onError?.onError(t) ?: throw t
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || pageCount == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                val last = pdfFile.getPageOffset(pageCount - 1, zoom) + pdfFile.getScaledPageSize(pageCount - 1, zoom).height
                currentYOffset = (currentYOffset + event.y - lastY).coerceIn(minOf(0f, height - last), 0f)
                lastY = event.y
                val page = pdfFile.getPageAtOffset(-currentYOffset + height / 2f, zoom)
                if (page != currentPage) {
                    currentPage = page
                    onPageChange?.onPageChanged(page, pageCount)
                }
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.LTGRAY)
        if (pageCount == 0) return
        paint.textSize = 14 * resources.displayMetrics.density
        for (page in 0 until pageCount) {
            val size = pdfFile.getScaledPageSize(page, zoom)
            val left = currentXOffset + pdfFile.getSecondaryPageOffset(page, zoom)
            val top = currentYOffset + pdfFile.getPageOffset(page, zoom)
            paint.color = Color.WHITE
            canvas.drawRect(left, top, left + size.width, top + size.height, paint)
            paint.color = Color.DKGRAY
            canvas.drawText("${page + 1}", left + size.width / 2, top + size.height / 2, paint)
        }
    }
}
