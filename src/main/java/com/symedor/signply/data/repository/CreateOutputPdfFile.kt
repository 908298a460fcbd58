/*
 * Writes a response body into a new temporary PDF in the app's external cache, reports success or
 * failure through a deferred flag, and returns the file either way.
 */
package com.symedor.signply.data.repository

import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CompletableDeferred
import okhttp3.ResponseBody
import retrofit2.Response

private suspend fun DocumentRepositoryImpl.createOutputPdfFile(
    fileNameWithoutExtension: String,
    response: Response<ResponseBody>,
    completionSignal: CompletableDeferred<Boolean>
): File {
    val file = File.createTempFile(fileNameWithoutExtension, ".pdf", context.externalCacheDir)
    val inputStream = response.body()?.byteStream()

    inputStream.use { input ->
        FileOutputStream(file).use { output ->
            try {
                // A null body skips the copy, leaving the file empty while the signal still
                // completes with true.
                input?.copyTo(output)
                completionSignal.complete(true)
            } catch (e: Exception) {
                completionSignal.complete(false)
                e.printStackTrace()
            }
        }
    }

    return file
}
