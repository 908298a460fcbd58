/* Stand-in for the PDF viewer's listeners (a renderer that cannot be had). */
package com.symedor.pdfium.pdfviewer.listener

fun interface OnErrorListener {
    fun onError(t: Throwable)
}

fun interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}

fun interface OnPageChangeListener {
    fun onPageChanged(page: Int, pageCount: Int)
}
