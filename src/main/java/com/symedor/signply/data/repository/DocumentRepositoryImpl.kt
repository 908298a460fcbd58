/*
 * Keeps the PDF documents stored in the app's external files folder and gets them ready for the
 * signing SDK. A picked file goes through processPickedDocument. A PDF goes straight to
 * getSignParams. A PNG, JPEG or WebP image is drawn onto a one-page PDF on the device by
 * copyBitmapToPdf. Any other type is uploaded through getMultiBodyPartFromUri to a conversion
 * endpoint, and the returned bytes are saved as a PDF. Validation and report download upload the
 * same kind of multipart body, while listing, renaming, deleting and copying work directly on
 * files. The user row read from dao decides whether signing may start, fills the SDK parameters
 * and turns on the optional Drive upload, and many methods also log an analytics event.
 */
package com.symedor.signply.data.repository

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.symedor.signply.R
import com.symedor.signply.data.local.SignplyDatabase
import com.symedor.signply.data.remote.GoogleDriveApi
import com.symedor.signply.data.remote.IncreasedTimeoutSignplyApi
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.domain.model.ActionUri
import com.symedor.signply.domain.model.Document
import com.symedor.signply.domain.repository.DocumentRepository
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.service.AnalyticsService
import com.symedor.signply.util.readBytesUpTo
import com.symedor.signplysdk.contract.SignplySDKIntentResult
import com.symedor.signplysdk.data.SignplySDKFileProperties
import com.symedor.signplysdk.data.SignplySDKInvalidLicenseException
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.data.SignplySDKRenderPDFException
import com.symedor.signplysdk.data.SignplySDKSignPDFException
import com.symedor.signplysdk.data.SignplySDKWidgetCustomText
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

/**
 * Document conversion goes through increasedTimeoutSignplyApi, while validation and report
 * download use api. context supplies the storage folder, the content resolver, string resources
 * and the licence asset.
 */
class DocumentRepositoryImpl @Inject constructor(
    internal val context: Context,
    internal val api: SignplyApi,
    private val increasedTimeoutSignplyApi: IncreasedTimeoutSignplyApi,
    private val googleDriveApi: GoogleDriveApi,
    db: SignplyDatabase,
    internal val preferences: Preferences,
    internal val analytics: AnalyticsService
) : DocumentRepository {

    /**
     * processPickedDocument, validateDocument, getSignParams and handleUploadGoogleDrive read the
     * user from this dao on Dispatchers.IO. In the two flows, a missing user ends the flow without
     * emitting anything.
     */
    internal val dao = db.userDao

    /**
     * Lists only the top-level entries of the app's external files folder. An entry is kept when
     * its extension is pdf in any letter case and its name contains containingText, ignoring case.
     * For example, "Contract.PDF" matches "con", and an empty containingText matches every PDF.
     * Results come newest first by lastModified, and a missing folder or a failed listing gives an
     * empty list.
     */
    override suspend fun getDocuments(containingText: String): List<Document> {
        return context.getExternalFilesDir(null)?.listFiles()
            ?.filter {
               it.extension.lowercase() == "pdf" && it.name.lowercase().contains(containingText.lowercase())
            }
            ?.map {
                Document(it.path, it.nameWithoutExtension, it.length(), it.lastModified())
            }
            ?.sortedByDescending { it.lastModified }
            ?: listOf()
    }

    /**
     * Checks the signing quota before the file is opened. Only after that does it decide between a
     * direct PDF and a conversion.
     */
    override fun processPickedDocument(
        uri: Uri
    ) = flow<Resource<SignplySDKParams>> {
        // With no stored user, the flow completes without any emission, so collectors get neither
        // an error nor a result.
        val user = withContext(Dispatchers.IO) { dao.getUser() } ?: return@flow
        // Only a "free" plan with exactly 0 availableSignatures is blocked with the buy prompt.
        // Any other plan, or any nonzero count, goes on.
        if (user.plan != "free" || user.availableSignatures != 0) {
            // When the provider reports no MIME type, the content is treated as a PDF and handed
            // to the SDK without conversion.
            val mimeType = context.contentResolver.getType(uri) ?: "application/pdf"
            analytics.logOpenDocument("opened", mimeType)
            if (mimeType == "application/pdf") {
                // No Loading events are sent on this path. getSignParams reads the licence asset
                // on the collector's context and the user on IO.
                emit(Resource.Success(getSignParams(uri)))
            } else {
                // Permission loss on the URI, I/O failures and HttpException thrown while
                // collecting each become Loading(false) followed by an Error. This closes the
                // Loading that transformFileIntoPdf started.
                try {
                    transformFileIntoPdf(uri, mimeType)
                        .collect { emit(it) }
                } catch (e: SecurityException) {
                    emit(Resource.Loading(false))
                    emit(
                        Resource.Error(
                            message = context.getString(R.string.origin_app_error_permission)
                        )
                    )
                } catch (e: IOException) {
                    emit(Resource.Loading(false))
                    emit(
                        Resource.Error(
                            message = context.getString(R.string.could_not_connect_to_server)
                        )
                    )
                } catch (e: HttpException) {
                    emit(Resource.Loading(false))
                    emit(
                        Resource.Error(
                            message = context.getString(R.string.could_not_connect_to_server)
                        )
                    )
                }
            }
        } else {
            emit(
                Resource.Error(
                    message = context.getString(R.string.reached_max_signatures),
                    canBuy = true
                )
            )
        }
    }

    /**
     * Turns a non-PDF pick into a saved PDF. It emits Loading first, then Loading(false) with
     * either Success holding the SDK params or an Error. Both paths save "<name>.pdf" in the
     * folder that getDocuments lists, replacing any file of that name. The SDK then receives a
     * FileProvider content URI for the saved file.
     */
    private fun transformFileIntoPdf(
        parsedUri: Uri,
        mimeType: String
    ) = flow<Resource<SignplySDKParams>> {
        // channel is completed with true inside each write block. The later await therefore goes
        // on only after the file has been written.
        val channel = CompletableDeferred<Boolean>()
        val deviceUUID = preferences.deviceUUID
        // The display name has already been sanitised by getNameFromUri, so it is safe to use as a
        // file name here.
        val fileName = getNameFromUri(context, parsedUri)
        emit(Resource.Loading())
        val response: Response<ResponseBody>?
        val filePdf: File?
        if (mimeType == "image/png" || mimeType == "image/jpeg" || mimeType == "image/webp") {
            val bitmap = withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(parsedUri).use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
            }

            if (bitmap != null) {
                var name = File(fileName).nameWithoutExtension
                // Base names shorter than 4 characters get double underscores on both sides. For
                // example, "ab.png" is saved as "__ab__.pdf", while "scan.png" stays "scan.pdf".
                if (name.length < 4) name = "__${name}__"
                filePdf = withContext(Dispatchers.IO) {
                    // Because this is the same folder getDocuments lists, the converted file
                    // appears in the document list. An existing file with the same name is deleted
                    // first.
                    val file = File(context.getExternalFilesDir(null), "$name.pdf")
                    if (file.exists()) file.delete()
                    val document = copyBitmapToPdf(bitmap)
                    file.outputStream().use { fileOutputStream ->
                        document.writeTo(fileOutputStream)
                    }
                    // The PdfDocument is closed only after writeTo has finished with its pages.
                    document.close()
                    channel.complete(true)
                    file
                }
                // response stays null on the image path. Below, the check on filePdf picks which
                // result to use.
                response = null
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_load_file)))
                return@flow
            }
        } else {
            // This returns null when the input cannot be read, is empty or exceeds
            // Constants.MAX_BYTES_DOCUMENT_CONVERSION. In that case the flow ends with
            // could_not_load_file.
            val parts = getMultiBodyPartFromUri(parsedUri, mimeType, fileName)
            filePdf = null
            response = if (parts != null) {
                // The device UUID is sent as a plain-text part next to the file. I/O failures
                // thrown here reach processPickedDocument, which reports
                // could_not_connect_to_server.
                increasedTimeoutSignplyApi.documentConversion(parts, deviceUUID.toRequestBody())
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_load_file)))
                return@flow
            }
        }
        if (filePdf != null) {
            if (channel.await()) {
                // The authority packageName + ".fileprovider" is the same one
                // getShareableUriFromFile uses, so the SDK gets a content URI and not a raw path.
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    filePdf
                )
                emit(Resource.Loading(false))
                // getSignParams reads the display name back through this content URI, and uses it
                // as the signed name and title.
                val result = (getSignParams(uri))
                analytics.logOpenDocument("converted", "application/pdf")
                emit(Resource.Success(result))
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_save_converted_file)))
            }
        } else {
            // response cannot be null here, because filePdf is null only on the server branch,
            // which either sets response or returns. A non-2xx status becomes
            // could_not_convert_file.
            if (response!!.isSuccessful) {
                var name = File(fileName).nameWithoutExtension
                if (name.length < 4) name = "__${name}__"
                withContext(Dispatchers.IO) {
                    // A null body is written as an empty file instead of failing.
                    val bytes = response.body()?.bytes()
                    val file = File(context.getExternalFilesDir(null), "$name.pdf")
                    if (file.exists()) file.delete()
                    file.writeBytes(bytes ?: ByteArray(0))
                    channel.complete(true)
                    file
                }.also { file ->
                    if (channel.await()) {
                        val uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".fileprovider",
                            file
                        )
                        emit(Resource.Loading(false))
                        val result = (getSignParams(uri))
                        analytics.logOpenDocument("converted", "application/pdf")
                        emit(Resource.Success(result))
                    } else {
                        emit(Resource.Loading(false))
                        emit(Resource.Error(context.getString(R.string.could_not_save_converted_file)))
                    }
                }
            } else {
                emit(Resource.Loading(false))
                emit(Resource.Error(context.getString(R.string.could_not_convert_file)))
            }
        }
    }

    /**
     * Draws the bitmap centred on a single 595 by 842 page and returns the still-open document,
     * which the caller must write and close. Images that fit are drawn at their own size. Larger
     * ones are shrunk to fit while keeping their aspect ratio.
     */
    internal fun copyBitmapToPdf(bitmap: Bitmap): PdfDocument {
        val document = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
        val page = document.startPage(pageInfo)
        val canvas = page.canvas
        val pdfPageWidth = pageInfo.pageWidth
        val pdfPageHeight = pageInfo.pageHeight
        var newImageWidth = bitmap.width
        var newImageHeight = bitmap.height
        val imageRatio = newImageWidth.toFloat() / newImageHeight
        // Compare the image size with PageInfo size. If image size is bigger, then reduce it
        if (newImageWidth > pdfPageWidth || newImageHeight > pdfPageHeight) {
            // When the image is wider than the page, relative to height, width becomes the limit.
            // For example, a 1190 x 842 image has a ratio of about 1.413, which is above 595/842
            // (about 0.707). It becomes 595 x 421 and is drawn at y = (842 - 421) / 2 = 210.5.
            if (imageRatio > pdfPageWidth.toFloat() / pdfPageHeight) {
                newImageWidth = pdfPageWidth
                newImageHeight = (newImageWidth / imageRatio).toInt()
            } else {
                // Otherwise height is the limit. For example, a 1000 x 2000 image has a ratio of
                // 0.5, which is at or below 0.707. It becomes 421 x 842 and is drawn at x = (595 -
                // 421) / 2 = 87.
                newImageHeight = pdfPageHeight
                newImageWidth = (newImageHeight * imageRatio).toInt()
            }
        }
        // Images that already fit still pass through createScaledBitmap at their own size. The
        // filter flag smooths images that were shrunk.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true)
        // Antialiasing, bitmap filtering and dithering soften the scaled image when it is drawn
        // onto the page canvas.
        val painter = Paint()
        painter.isAntiAlias = true
        painter.isFilterBitmap = true
        painter.isDither = true
        // X, Y points of bitmap are the middle of page. We must subtract reduced size.
        canvas.drawBitmap(
            scaledBitmap,
            (pdfPageWidth - scaledBitmap.width) / 2.0f,
            (pdfPageHeight - scaledBitmap.height) / 2.0f,
            painter
        )
        // The page has to be finished before the document can be written. Only one page is ever
        // started.
        document.finishPage(page)
        return document
    }

    /**
     * handleSignedDocumentFlow receives this flow's collector and makes every emission for the
     * signed result.
     */
    override fun handleSignedDocument(
        signplySDKIntentResult: SignplySDKIntentResult
    ) = flow<Resource<ActionUri>> {
        handleSignedDocumentFlow(this, signplySDKIntentResult)
    }

    /**
     * Any failure, such as a path outside the provider's configured roots, is printed and returns
     * null instead of throwing.
     */
    override fun getShareableUriFromFile(filePath: String): Uri? {
        return try {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(filePath))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * An explicit uri takes precedence over filePath, and null is returned when neither gives a
     * URI. The mail type and the fixed package aim the intent at a single app. The flags let the
     * receiver read and write the URI and allow it to be started from a non-activity context.
     */
    override fun getIntentToSendByEmail(filePath: String?, uri: Uri?): Intent? {
        return try {
            val finalUri = uri ?: if (filePath != null) getShareableUriFromFile(filePath) else null
            if (finalUri == null) return null
            Intent(Intent.ACTION_SEND)
                .apply {
                    type = "message/rfc822"
                    putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.send_signed_document_by_email_subject))
                    putExtra(Intent.EXTRA_TEXT, context.getString(R.string.send_signed_document_by_email_text))
                    putExtra(Intent.EXTRA_STREAM, finalUri)
                    setPackage("com.google.android.gm")
                    addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION.or(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            .or(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun logShareDocument() {
        // Each call records one shared document.
        analytics.logShareDocuments(1)
    }

    override fun logSendDocumentByEmail() {
        analytics.logSendDocumentByEmail()
    }

    /**
     * Uploads the document and its password for signature validation, and emits the returned
     * report bytes. A 204 status means the file has no digital signatures. 403 shows the buy
     * prompt, and 409 emits Constants.PASSWORD_REQUIRED_DOCUMENT_VALIDATION as the message instead
     * of a localized string. Every other failure becomes could_not_validate_document.
     */
    override fun validateDocument(
        uri: Uri,
        password: String
    ) = flow<Resource<ByteArray>> {
        // The user row is only checked for presence. Unlike signing, there is no plan or quota
        // check here.
        val user = withContext(Dispatchers.IO) { dao.getUser() } ?: return@flow
        try {
            analytics.logValidateSignaturesDocument()
            val mimeType = context.contentResolver.getType(uri) ?: "application/pdf"
            val fileName = getNameFromUri(context, uri)
            // This error is emitted before any Loading, so no Loading(false) is needed to close
            // it.
            val parts = getMultiBodyPartFromUri(uri, mimeType, fileName) ?: run {
                emit(
                    Resource.Error(
                        message = context.getString(R.string.could_not_load_file_or_too_big)
                    )
                )
                return@flow
            }
            val deviceUUID = preferences.deviceUUID
            emit(Resource.Loading())
            val response = api.documentValidation(
                parts,
                deviceUUID.toRequestBody(),
                password.toRequestBody()
            )
            if (response.isSuccessful) {
                val status = response.code()
                // This branch emits the Error before Loading(false), the reverse order of the
                // other branches.
                if (status == 204) { // SC_NO_CONTENT
                    emit(Resource.Error(context.getString(R.string.document_does_not_contain_digital_signatures)))
                    emit(Resource.Loading(false))
                } else {
                    val bytes = withContext(Dispatchers.IO) {
                        response.body()?.bytes()
                    }
                    if (bytes != null) {
                        emit(Resource.Loading(false))
                        withContext(Dispatchers.IO) {

                        }.also {
                            emit(Resource.Success(bytes))
                        }
                    } else {
                        emit(Resource.Loading(false))
                        emit(Resource.Error(context.getString(R.string.could_not_validate_document)))
                    }
                }
            } else {
                emit(Resource.Loading(false))
                // The codes are checked only after Loading(false) has been sent, so each mapped
                // Error is the last event.
                when (response.code()) {
                    403 -> { // SC_FORBIDDEN
                        emit(
                            Resource.Error(
                                message = context.getString(R.string.reached_max_validations),
                                canBuy = true
                            )
                        )
                    }

                    415 -> { // SC_UNSUPPORTED_MEDIA_TYPE
                        emit(Resource.Error(context.getString(R.string.could_not_validate_document)))
                    }

                    409 -> { // SC_CONFLICT
                        emit(Resource.Error(Constants.PASSWORD_REQUIRED_DOCUMENT_VALIDATION))
                    }

                    else -> emit(Resource.Error(context.getString(R.string.could_not_validate_document)))
                }
            }
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_connect_to_server)
                )
            )
        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_connect_to_server)
                )
            )
        }
    }

    /**
     * Uploads the same multipart body as validateDocument and saves the returned report in the app
     * folder. Only 403 is handled as its own status. For any other status the body is read, and an
     * error response leaves it null, which gives could_not_save_validated_document.
     */
    override fun downloadValidatedDocument(
        uri: Uri,
        password: String
    ) = flow<Resource<String>> {
        try {
            analytics.logDownloadQualitySignaturesReport()
            val mimeType = context.contentResolver.getType(uri) ?: "application/pdf"
            val fileName = getNameFromUri(context, uri)
            val parts = getMultiBodyPartFromUri(uri, mimeType, fileName) ?: run {
                emit(
                    Resource.Error(
                        message = context.getString(R.string.could_not_load_file_or_too_big)
                    )
                )
                return@flow
            }
            val deviceUUID = preferences.deviceUUID
            emit(Resource.Loading())
            val response = api.downloadValidatedDocument(
                parts,
                deviceUUID.toRequestBody(),
                password.toRequestBody()
            )
            if (response.code() == 403) { // SC_FORBIDDEN
                emit(
                    Resource.Error(
                        message = context.getString(R.string.reached_max_validations),
                        canBuy = true
                    )
                )
                emit(Resource.Loading(false))
            } else {
                val bytes = withContext(Dispatchers.IO) { response.body()?.bytes() }
                if (bytes != null) {
                    // The saved name is the localized report title, a space, then the original
                    // display name. For example, a report for "contract.pdf" becomes "<title>
                    // contract.pdf", replacing any file of that name in the folder getDocuments
                    // lists.
                    val fileNameSave = context.getString(R.string.quality_signature_report) + " " + fileName
                    var file = File(context.getExternalFilesDir(null), fileNameSave)
                    if (file.exists()) file.delete()
                    withContext(Dispatchers.IO) {
                        file.writeBytes(bytes)
                    }
                    emit(Resource.Loading(false))
                    emit(Resource.Success(context.getString(R.string.document_downloaded_success)))
                } else {
                    emit(Resource.Loading(false))
                    emit(Resource.Error(context.getString(R.string.could_not_save_validated_document)))
                }
            }
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_connect_to_server)
                )
            )
        } catch (e: IOException) {
            emit(Resource.Loading(false))
            emit(
                Resource.Error(
                    message = context.getString(R.string.could_not_connect_to_server)
                )
            )
        }
    }

    /**
     * Copies the document's bytes into the chosen destination URI. If either stream cannot be
     * opened, nothing is copied. I/O errors and running out of memory are only printed, so callers
     * get no sign of failure.
     */
    override suspend fun copyDocumentOnFolder(
        uriDocument: Uri,
        uriFolder: Uri
    ) {
        analytics.logSavedToDocument()
        try {
            withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(uriDocument).use { input ->
                    context.contentResolver.openOutputStream(uriFolder).use { output ->
                        input?.copyTo(output ?: return@withContext)
                    }
                }
            }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        } catch (oom: OutOfMemoryError) {
            oom.printStackTrace()
        }
    }

    /**
     * The Boolean that File.delete returns is ignored, so a file that cannot be deleted stays
     * without any report.
     */
    override fun deleteDocument(document: Document) {
        analytics.logDeleteDocuments(1)
        val file = File(document.path)
        try {
            file.delete()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        } catch (se: SecurityException) {
            se.printStackTrace()
        }
    }

    override fun renameDocument(document: Document, newName: String) {
        analytics.logRenameDocument()
        // The file keeps its folder path only as the source. The new file is placed in the app's
        // external files folder.
        val file = File(document.path)
        // Names ending in ".pdf" in any letter case are kept as they are. Otherwise ".pdf" is
        // appended before a free name is chosen in the app folder.
        val name = if (newName.lowercase().endsWith(".pdf")) newName else "$newName.pdf"
        // getUniqueFileName adds a counter when the target name is taken, so an existing document
        // is never overwritten. The renameTo result is ignored, and nothing happens when the
        // folder is unavailable.
        context.getExternalFilesDir(null)?.path?.let {
            file.renameTo(getUniqueFileName(it, name))
        }
    }

    /**
     * Deletes each top-level entry of the app folder and ignores every result. A non-empty
     * subdirectory stays, because File.delete fails on it. The success string is returned whether
     * or not anything was removed.
     */
    override fun deleteAll(): String {
        analytics.logDeleteAllDocuments()
        context.getExternalFilesDir(null)?.listFiles()?.forEach { it.delete() }
        return context.getString(R.string.delete_all_documents_success)
    }

    override fun logSelectDocumentActions() {
        analytics.logSelectDocumentActions()
    }

    override fun logSearchDocument() {
        analytics.logSearchDocument()
    }

    override fun logScanDocument(result: String, pages: Int?) {
        analytics.logScanDocument(result, pages)
    }

    /**
     * Records every throwable with analytics first, then maps it to a localized message. The `is`
     * checks run in order. Anything not matched, including SDK exceptions not listed here, gets
     * unexpected_error_occurred.
     */
    fun getSDKError(throwable: Throwable): String {
        analytics.recordError(throwable)
        return when (throwable) {
            is SignplySDKRenderPDFException -> {
                context.getString(R.string.could_not_load_document)
            }

            is SignplySDKSignPDFException -> {
                context.getString(R.string.could_not_sign)
            }

            is OutOfMemoryError -> {
                context.getString(R.string.oom_error)
            }

            is EOFException -> {
                context.getString(R.string.eof_error)
            }

            is InvalidKeyException -> {
                context.getString(R.string.certificate_error)
            }

            is SignplySDKInvalidLicenseException -> {
                context.getString(R.string.license_not_valid)
            }

            else -> {
                context.getString(R.string.unexpected_error_occurred)
            }
        }
    }

    /**
     * The licence asset is read on every call. If no user is stored, the params carry only the
     * licence and the URI string, and everything else keeps the SDK defaults. Otherwise the user's
     * signing preferences fill the widget, common, extra, timestamp and certificate sections.
     */
    private suspend fun getSignParams(uri: Uri): SignplySDKParams {
        val licenseContent: String = context.assets.open("license.lic").bufferedReader().use {
            it.readText()
        }
        val params = SignplySDKParams(
            license = licenseContent,
            fileProperties = SignplySDKFileProperties(path = uri.toString())
        )
        val user = withContext(Dispatchers.IO) { dao.getUser() } ?: return params
        val nameFromUri = getNameFromUri(context, uri)
        // File properties
        params.fileProperties.isShareable = true
        params.fileProperties.signedName = nameFromUri
        // Widget
        params.widget.isSignOnAllPages = user.signAllPages
        // Only "square" gives a 1:1 widget. Any other value, including null, gives a ratio of 2.
        params.widget.widgetManualRatio = if (user.signatureBoxType == "square") {
            1f
        } else 2f
        // Custom text
        if (user.signatureCustomText != null)
            params.widget.widgetCustomText =
                listOf(SignplySDKWidgetCustomText(user.signatureCustomText))
        params.widget.requestWidgetCustomText = user.signatureRequestCustomText
        // Common properties
        params.commonProperties.requestLocation = user.signatureGPS
        // Only the last extension is removed. For example, "report.v2.pdf" becomes the title
        // "report.v2", and a name with no dot is kept whole.
        params.commonProperties.title = nameFromUri.substringBeforeLast(".")
        // Extra
        val colorHex = when (user.signatureColor) {
            "blue" -> "#0057a2"
            "gray" -> "#4F4F4F"
            else -> "#000000"
        }
        // Unknown or missing colour names fall back to "#000000".
        params.extra.signatureColorHex = colorHex
        val width = when (user.signatureThickness) {
            "thin" -> 4
            "bold" -> 32
            else -> 12
        }
        // Unknown thickness values fall back to 12.
        params.extra.signatureThickness = width
        // LTV
        if (user.signatureLTV) {
            params.tsp.tspURL = "https://tsa.ecosignature.com:8778"
            params.tsp.tspActivate = true
            params.certificate.ltv = true
        }
        params.certificate.requestUserCertificate = user.signatureUserCertificateActivated
        params.certificate.defaultAliasUserCertificate = user.signatureUserCertificateAlias

        return params
    }

    /**
     * Returns the provider's display name with each of the characters \ / : * ? " < > | replaced
     * by "_". For example, "a/b:c.pdf" becomes "a_b_c.pdf". A null cursor, an empty cursor, a
     * missing column or a null name all end in the localized "document" string plus ".pdf".
     */
    private fun getNameFromUri(context: Context, uri: Uri): String {
        try {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
                ?: return context.getString(R.string.document) + ".pdf"
            cursor.use { c ->
                val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                c.moveToFirst()
                return c.getString(nameIndex).replace(Regex("[\\\\/:*?\"<>|]"), "_")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return context.getString(R.string.document) + ".pdf"
    }

    /**
     * Uploads only when a user row exists, their Drive setting is on and a token can be obtained.
     * Each missing condition returns silently.
     */
    internal suspend fun handleUploadGoogleDrive(file: File) {
        val user = withContext(Dispatchers.IO) { dao.getUser() } ?: return
        if (!user.uploadSignedDocumentGoogleDrive) return
        getGoogleDriveToken()?.let {
            uploadFileToDrive(it, file)
        }
    }

    /**
     * Reuses the first file named "SIGNply" that getFiles returns, or creates a folder with that
     * name. It then uploads the PDF with a metadata part, listing the file name and that folder as
     * parent, placed before the file part. I/O, HTTP and auth errors are only printed, so a failed
     * upload does not reach the caller.
     */
    private suspend fun uploadFileToDrive(token: String, file: File) {
        val folderName = "SIGNply"
        val folderMetadata = JSONObject().apply {
            put("name", folderName)
            put("mimeType", "application/vnd.google-apps.folder")
        }

        val fileContent = file.asRequestBody("application/pdf".toMediaTypeOrNull())
        val fileBody = MultipartBody.Part.create(fileContent)

        withContext(Dispatchers.IO) {
            try {
                val folderId = googleDriveApi.getFiles("Bearer $token").files.find { it.name == folderName }?.id
                    ?: googleDriveApi.createFolderInGoogleDrive(
                        "Bearer $token",
                        folderMetadata.toString().toRequestBody("application/json".toMediaType())
                    ).id

                val fileMetadata = JSONObject().apply {
                    put("name", file.name)
                    put("parents", JSONArray().put(folderId))
                }
                val fileMetadataBody = fileMetadata.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

                val metaBodyPart = MultipartBody.Part.create(fileMetadataBody)

                googleDriveApi.uploadFileToGoogleDrive("Bearer $token", metaBodyPart, fileBody)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: HttpException) {
                e.printStackTrace()
            } catch (e: GoogleAuthException) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun getGoogleDriveToken(): String? {
        // Returns null when no account is signed in. getToken blocks, so it runs on IO.
        val account = GoogleSignIn.getLastSignedInAccount(context)?.account ?: return null
        return withContext(Dispatchers.IO) {
            var token: String? = null
            try {
                // Asks for a Drive token limited to file access. I/O and auth failures leave token
                // null, which skips the upload.
                token = GoogleAuthUtil.getToken(context, account, "oauth2:https://www.googleapis.com/auth/drive.file")
            } catch (_: IOException) {
            } catch (_: GoogleAuthException) {
            }
            token
        }
    }

    /**
     * Reads at most Constants.MAX_BYTES_DOCUMENT_CONVERSION + 1 bytes, so an oversized file is
     * detected without reading all of it. If that limit is N, an N-byte file passes and an
     * N+1-byte file returns null. The bytes go in a form part named "file" with the given display
     * name and MIME type.
     */
    private suspend fun getMultiBodyPartFromUri(
        uri: Uri,
        mimeType: String,
        fileName: String
    ): MultipartBody.Part? {
        val input = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytesUpTo(Constants.MAX_BYTES_DOCUMENT_CONVERSION + 1) }
        }
        if (input == null || input.isEmpty()) return null
        if (input.size > Constants.MAX_BYTES_DOCUMENT_CONVERSION) return null
        val requestFile = input.toRequestBody(mimeType.toMediaTypeOrNull(), 0, input.size)
        return MultipartBody.Part.createFormData("file", fileName, requestFile)
    }

    /**
     * Returns the first free name in folderName. For example, if "Contract.pdf" exists, the result
     * is "Contract(1).pdf", then "Contract(2).pdf". The counter name always ends in ".pdf", so
     * "A.PDF" becomes "A(1).pdf". fileName must contain a dot, which renameDocument ensures.
     */
    private fun getUniqueFileName(folderName: String, fileName: String): File {
        var extensionIndex = fileName.lastIndexOf(".")
        val nameWithoutExtension = fileName.substring(0, extensionIndex)
        var file = File(folderName, fileName)
        var k = 1
        while (file.exists()) {
            file = File(folderName, "$nameWithoutExtension($k).pdf")
            k++
        }
        return file
    }

    /**
     * Formats the current time in UTC with a 24-hour clock and no zone suffix. A new formatter is
     * built on each call, so no SimpleDateFormat instance is shared between threads.
     */
    internal fun getDateAtUtc(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date())
    }
}
