/*
 * Manages the app's PDF documents on local storage. It lists signed and pending PDFs from the
 * app's external files folder or from folders set in preferences. It imports a picked document
 * into a temporary cache folder: PDFs are copied directly, and other types are sent to a remote
 * conversion service. It decides whether signing is allowed from the subscription flags and the
 * monthly signature count. On an SDK error it uploads the failing document with the error message.
 * The only shared state is the temporary cache folder, which handleDocumentUri creates and then
 * prunes before each import.
 */
package com.symedor.signply.repository.local

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.symedor.signply.R
import com.symedor.signply.analytic.AnalyticsService
import com.symedor.signply.api.file_private.SIGNplyFilePrivateService
import com.symedor.signply.model.LocalDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.main.CurrentFragmentEnum
import com.symedor.signply.state.DataState
import com.symedor.signply.util.FormatSingFileException
import com.symedor.signply.util.LimitSignaturesException
import com.symedor.signply.util.UriUtils
import com.symedor.signply.util.isNullOrEmpty
import com.symedor.signply.util.readBytesUpTo
import com.symedor.signplysdk.data.SignplySDKParams
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Each import is written into the cache folder and handed out as a FileProvider content URI, so
 * callers never receive the source URI or a raw file path.
 */
class LocalDocumentRepositoryImpl(
    private val analyticsService: AnalyticsService,
    private val SIGNplyFilePrivateService: SIGNplyFilePrivateService,
    private val myPreferences: MyPreferences,
    @ApplicationContext private val context: Context
) : LocalDocumentRepository {

    /**
     * Only the File handle is built here; the folder is created on first import by
     * createTemporalCacheFolder.
     */
    private val temporalCacheFolder = File(context.cacheDir, CACHE_TEMPORAL_FOLDER_NAME)

    private fun createTemporalCacheFolder() {
        if (!temporalCacheFolder.exists()) {
            temporalCacheFolder.mkdir()
        }
    }

    /**
     * Deletes top-level entries whose modification time is older than CACHE_TEMPORAL_CLEAR_MILLIS.
     * With the 6-hour window, a file written 7 hours ago is removed and one written 5 hours ago is
     * kept. If the folder is missing, listFiles returns null and nothing happens.
     */
    private fun clearTemporalCacheFolder() {
        temporalCacheFolder.listFiles()?.forEach { file ->
            val delete = (file.lastModified() <
                    System.currentTimeMillis() - CACHE_TEMPORAL_CLEAR_MILLIS)
            if (delete) {
                file.delete()
            }

        }
    }

    /**
     * Always emits exactly one list, sorted newest first. A null filterName becomes an empty
     * substring, which matches every PDF name, so the whole folder is listed.
     */
    override fun getLocalDocuments(filterName: String?) = flow {
        val localDocumentList: ArrayList<LocalDocument> = ArrayList()

        var localPath = context.getExternalFilesDir(null).toString()
        val shouldCheckSignedAndPendingDocuments = myPreferences.shouldDisplaySignedAndPendingDocuments()
        // When the setting is on and a custom path is stored, that folder under the external
        // storage root replaces the app folder and is created if missing; mkdir creates only the
        // last level.
        if (shouldCheckSignedAndPendingDocuments) {
            val basePath = Environment.getExternalStorageDirectory()
            val customPath = myPreferences.customSignedDocumentsRelativeFolderPath
            customPath?.also {
                val customFolder = File(basePath, it)
                if (!customFolder.exists()) {
                    customFolder.mkdir()
                }
                localPath = customFolder.toString()
            }
        }
        val directory = File(localPath)
        // Names and extensions are compared in lowercase, so "Report.PDF" passes a filter of
        // "report". A null listFiles result gives an empty emitted list.
        val files =
            directory.listFiles()?.filter {
                it.extension.lowercase() == PDF_EXTENSION
                        && (it.name.lowercase()).contains(
                    filterName?.lowercase() ?: ""
                )
            }

        files?.forEach { file ->
            localDocumentList.add(LocalDocument.createLocalDocument(file))
        }

        val sortedList = localDocumentList.sortedByDescending { it.lastModified }
        emit(sortedList)
    }

    /**
     * The result is a content URI for the cached PDF on success. Otherwise it is an Error carrying
     * a limit, format, conversion or invalid-file message.
     */
    override suspend fun handleDocumentUri(documentUri: Uri): DataState<Uri> {
        createTemporalCacheFolder()
        // createTemporalCacheFolder must run first; otherwise listFiles inside the cleanup sees no
        // folder.
        clearTemporalCacheFolder()

        val originalFileName = UriUtils.getNameFromUri(context, documentUri)
        // The cache name keeps the source name's stem and forces ".pdf". For example,
        // "contract.docx" becomes "temporal/contract.pdf", and a later pick with the same stem
        // writes to the same path.
        val cacheFile =
            File(temporalCacheFolder, "${File(originalFileName).nameWithoutExtension}.pdf")

        try {
            val mimeType = context.contentResolver.getType(documentUri)

            analyticsService.sendPickedDocument(mimeType ?: "unknown")

            if (canSign(mimeType)) {
                // The stream is wrapped in a BufferedInputStream unless it already is one, to
                // match convertDocumentUri's parameter type. A null stream skips both branches and
                // leaves no new cache file.
                val inputStream = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(documentUri)
                        ?.let { inputStream ->
                            if (inputStream is BufferedInputStream) {
                                inputStream
                            } else {
                                BufferedInputStream(inputStream, DEFAULT_BUFFER_SIZE)
                            }
                        }
                }
                if (mimeType == "application/pdf") {
                    withContext(Dispatchers.IO) {
                        inputStream?.use { input ->
                            val outFile = FileOutputStream(cacheFile)
                            outFile.use { output -> input.copyTo(output) }
                        }
                    }
                } else {
                    convertDocumentUri(inputStream, originalFileName, mimeType, cacheFile)
                }
            } else {
                // Signing is refused here. A PDF can only be refused because the monthly count was
                // reached, so it gets the limit message; any other type gets the
                // subscription-needed message.
                return if (mimeType == "application/pdf") {
                    DataState.Error(
                        LimitSignaturesException(
                            context.getString(
                                R.string.free_plan_runned_out
                            )
                        )
                    )
                } else {
                    DataState.Error(
                        FormatSingFileException(
                            context.getString(
                                R.string.subscription_needed_to_handle_other_mime_types
                            )
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown so it is not turned into an Error result and
            // reported to analytics.
            if (e is CancellationException) throw e

            e.printStackTrace()
            analyticsService.sendSignplySDKError(e)
            return DataState.Error(Exception(e))
        }

        // The copy or conversion may not have produced a file, so existence decides the outcome.
        // The "packageName.fileprovider" authority must match a FileProvider whose paths cover the
        // cache folder, or getUriForFile throws.
        return if (cacheFile.exists()) {
            DataState.Success(
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    cacheFile
                )
            )
        } else {
            DataState.Error(Exception(context.getString(R.string.invalid_file)))
        }
    }

    /**
     * Writes the converted PDF to resultCacheFile only on a successful response. Every early
     * return or failure leaves that file unwritten, and handleDocumentUri then returns the
     * invalid-file error.
     */
    private suspend fun convertDocumentUri(
        sourceBufferedStream: BufferedInputStream?,
        originalFileName: String,
        mimeType: String?,
        resultCacheFile: File
    ) {

        // Reading stops at the limit, so a larger input is never read whole into memory.
        val sourceBytes = withContext(Dispatchers.IO) { sourceBufferedStream?.readBytesUpTo(MAX_SIZE_DOC_TO_CONVERT) }
        // A byte count that reaches MAX_SIZE_DOC_TO_CONVERT (52,428,800 bytes) is treated as too
        // large and is not sent.
        if (sourceBytes.isNullOrEmpty() || sourceBytes.size >= MAX_SIZE_DOC_TO_CONVERT) {
            return
        }

        val requestBody = sourceBytes.toRequestBody(mimeType?.toMediaTypeOrNull())

        val part =
            MultipartBody.Part.createFormData("file", originalFileName, requestBody)
        // A fresh random UUID is sent as the request id with every conversion call.
        val requestId = UUID.randomUUID().toString()

        withContext(Dispatchers.IO) {
            val response = SIGNplyFilePrivateService.convertToPDF(part, requestId.toRequestBody())
            if (response.isSuccessful) {
                response.body()?.byteStream().use { input ->
                    resultCacheFile.outputStream().use { output -> input?.copyTo(output) }
                }
                return@withContext
            }
            // Only the error body's toString() is reported; the caller still sees a missing cache
            // file.
            analyticsService.sendSignplySDKError(Exception(response.errorBody().toString()))
        }
    }

    /**
     * For example, with 149 signatures this month an unsubscribed user can sign a PDF, and at 150
     * they cannot. Any other type requires one of the two subscription flags.
     */
    override fun canSign(mimeType: String?) = if (mimeType == "application/pdf") {
        // free users may sign PDFs up to a monthly limit
        myPreferences.getFaceToFaceAcumSignaturesThisMonth() < 150
                || myPreferences.isUserSubscribed || myPreferences.isUserSubscribedWithCode
    } else {
        myPreferences.isUserSubscribed || myPreferences.isUserSubscribedWithCode
    }

    /**
     * Unlike getLocalDocuments, this emits nothing at all when the setting is off, no custom path
     * is stored, or the folder does not exist; the flow then completes empty. It also applies no
     * name filter and never creates the folder.
     */
    override fun getPendingDocuments() = flow {
        val localDocumentList: ArrayList<LocalDocument> = ArrayList()

        var shouldCheckSignedAndPendingDocuments =
            myPreferences.shouldDisplaySignedAndPendingDocuments()
        if (shouldCheckSignedAndPendingDocuments) {
            val basePath = Environment.getExternalStorageDirectory()
            val customPath = myPreferences.customPendingDocumentsRelativeFolderPath
            customPath?.also {
                val customFolder = File(basePath, it)
                if (customFolder.exists()) {
                    val files =
                        customFolder.listFiles()?.filter {
                            it.extension.lowercase() == PDF_EXTENSION
                        }
                    files?.forEach { file ->
                        localDocumentList.add(
                            LocalDocument.createLocalDocument(
                                file
                            )
                        )
                    }
                    val sortedList =
                        localDocumentList.sortedByDescending { localDocument -> localDocument.lastModified }
                    emit(sortedList)
                }
            }
        }
    }

    override fun getLocalDocumentSignatureParams(uri: Uri): SignplySDKParams {
        return myPreferences.getSignplyPreferenceParams(context, uri)
    }

    /**
     * A ".pdf" suffix is added unless already present in any case. For example, "invoice" becomes
     * "invoice.pdf".
     */
    override fun renameLocalDocument(originalFile: File, newName: String) {
        val finalName = if (newName.lowercase().endsWith(".pdf")) {
            newName
        } else {
            "${newName}.pdf"
        }

        // The target is always the app's external files folder, whatever folder originalFile is
        // in. If that folder is unavailable, nothing is renamed.
        context.getExternalFilesDir(null)?.path?.let { dir ->
            originalFile.renameTo(getUniqueFileName(dir, finalName))
        }
    }

    override suspend fun deleteLocalDocument(localDocument: LocalDocument) {
        File(localDocument.path).delete()
    }

    /**
     * The error is always sent to analytics. When a URI is given, the error is wrapped with a
     * random UUID as its message, and the same UUID goes into the upload. This lets the analytics
     * event and the uploaded file be matched.
     */
    override suspend fun handleSignplySDKError(throwable: Throwable, uri: Uri?) {
        val optionalMessage = UUID.randomUUID().toString()
        val optionalMessageRequestBody = optionalMessage.toRequestBody(
            "text/plain"
                .toMediaType()
        )

        if (uri != null) {
            analyticsService.sendSignplySDKError(Throwable(optionalMessage, throwable))

        } else {
            analyticsService.sendSignplySDKError(throwable)
        }

        // Without a URI there is no document to upload, so only the analytics event is sent.
        if (uri == null) {
            return
        }

        // upload the failing document together with the error message
        try {
            val fileName: String = UriUtils.getNameFromUri(
                context,
                uri
            )

            val sourceBytes =
                withContext(Dispatchers.IO) { context.contentResolver?.openInputStream(uri)?.readBytesUpTo(MAX_SIZE_DOC_TO_CONVERT) }
            if (sourceBytes.isNullOrEmpty()) {
                return
            }

            // As in convertDocumentUri, reaching the read cap means the document is too large, and
            // the upload is skipped.
            if (sourceBytes.size >= MAX_SIZE_DOC_TO_CONVERT) {
                return
            }

            val requestBody: RequestBody =
                sourceBytes.toRequestBody(
                    "application/pdf".toMediaTypeOrNull()
                )

            val fileBody: MultipartBody.Part =
                MultipartBody.Part.createFormData(
                    "file",
                    fileName,
                    requestBody
                )

            // File(fileName).name drops any path parts from the reported name. Any earlier file of
            // the same name is deleted before it is rewritten.
            val fileStackTrace = File(context.cacheDir, "${File(fileName).name}.txt")
            fileStackTrace.delete()
            // Only the throwable's message is written to the file, not its stack trace.
            PrintWriter(BufferedWriter(OutputStreamWriter(fileStackTrace.outputStream(), Charsets.UTF_8))).use {
                it.println(throwable.message)
            }

            val detailBody: MultipartBody.Part =
                MultipartBody.Part.createFormData(
                    "detail",
                    fileStackTrace.name,
                    fileStackTrace.asRequestBody("text/plain".toMediaType())
                )

            SIGNplyFilePrivateService.reportErroneousFile(fileBody, detailBody, optionalMessageRequestBody)
        } catch (th: Throwable) {
            // Any failure while building or sending the report is printed and not rethrown, so
            // error reporting never raises to the caller.
            th.printStackTrace()
        }
    }

    /**
     * The counter is increased before the analytics call, so the reported count includes this
     * signing. The same counter drives the monthly limit in canSign.
     */
    override fun handleSignedDocument() {
        myPreferences.increaseFaceToFaceAcumSignatures()
        analyticsService.sendSignedDocumentEvent(
            myPreferences.getFaceToFaceAcumSignaturesThisMonth(),
            myPreferences.tspActivate
        )
        analyticsService.sendSignedDocumentEventKt()
    }

    override fun handleShareDocument() {
        analyticsService.sendShareDocumentEvent()
    }

    override fun handleRemotePSCRedirect() {
        myPreferences.saveCurrentFragment(CurrentFragmentEnum.REMOTE)
    }

    companion object {
        /**
         * Precondition: fileName must contain a dot, or substring receives -1 and throws;
         * renameLocalDocument guarantees a ".pdf" suffix. Collisions get a numbered suffix, so an
         * existing "a.pdf" leads to "a(1).pdf", then "a(2).pdf", and so on. The result always ends
         * in ".pdf".
         */
        private fun getUniqueFileName(folderName: String, fileName: String): File {
            val nameWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."))
            var file = File(folderName, fileName)
            var index = 1
            while (file.exists()) {
                val newName = "$nameWithoutExtension" + "($index)" + ".pdf"
                file = File(folderName, newName)
                index++
            }
            return file
        }

        const val PDF_EXTENSION = "pdf"
        /**
         * 50 MiB, used as the read cap for both conversion and error uploads.
         */
        const val MAX_SIZE_DOC_TO_CONVERT = 50 * 1024 * 1024
        const val CACHE_TEMPORAL_FOLDER_NAME = "temporal"
        /**
         * Age after which cached imports are removed, 21,600,000 ms.
         */
        val CACHE_TEMPORAL_CLEAR_MILLIS = TimeUnit.HOURS.toMillis(6)
    }
}
