/*
 * Holds a pending document's config, size and signing status, and derives a display name and a
 * formatted size from them.
 */
package com.symedor.signply.model

import android.net.Uri
import com.symedor.signply.api.pending.model.PendingDocumentConfig
import java.util.Locale

data class PendingDocument(
    var uuid: String,
    var uri: Uri,
    var date: Long,
    var sizeInMB: Double,
    var autoOpen: Boolean,
    var reason: String? = null,
    var config: PendingDocumentConfig,
    var signatureStatus: PendingDocumentStatus = PendingDocumentStatus.PENDING
) {
    /**
     * This is computed once at construction, so reassigning config later leaves it unchanged. Only
     * a ".pdf" or ".PDF" suffix is stripped, so "a.Pdf" is kept whole.
     */
    val nameWithoutExtension = config.documentName.removeSuffix(".pdf").removeSuffix(".PDF")
    /**
     * Locale.ROOT keeps a dot as the decimal separator, so 1.5 becomes "1.50 MB".
     */
    fun fortmattedSize(): String =
        String.format(Locale.ROOT, "%.2f MB", sizeInMB)
}
