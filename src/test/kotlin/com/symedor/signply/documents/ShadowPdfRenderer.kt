package com.symedor.signply.documents

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric has no native PDF renderer: here PdfRenderer refuses every file as it does an
 * unreadable one, and the grid shows its placeholder thumbnail.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @Implementation
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    fun __constructor__(input: ParcelFileDescriptor) {
        throw IOException("no PDF renderer on this host")
    }
}
