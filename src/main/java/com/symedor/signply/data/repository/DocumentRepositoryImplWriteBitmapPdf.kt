/*
 * Renders a bitmap as a PDF into a temp file in the external cache and reports through the
 * deferred whether writing succeeded.
 */
package com.symedor.signply.data.repository

import android.graphics.Bitmap
import java.io.File
import kotlinx.coroutines.CompletableDeferred

internal fun DocumentRepositoryImpl.writeBitmapPdf(
    fileNameWithoutExtension: String,
    bitmap: Bitmap,
    completionSignal: CompletableDeferred<Boolean>
): File {
    // The name is a prefix with generated characters appended; a prefix shorter than three
    // characters throws.
    val tempFile = File.createTempFile(fileNameWithoutExtension, ".pdf", context.externalCacheDir)

    val document = copyBitmapToPdf(bitmap)

    val fos = tempFile.outputStream()
    fos.use {
        try {
            document.writeTo(it)
            // The file is returned either way, so callers must await this signal to know it is
            // valid.
            completionSignal.complete(true)
        } catch (e: Exception) {
            completionSignal.complete(false)
            e.printStackTrace()
        } finally {
            document.close()
        }
    }
    document.close()
    return tempFile
}
