/*
 * Runs a web-driven signing flow. handleUri decodes two Base64 JSON query parameters from a link
 * into a pending-document record and SDK parameters, downloads the document into a cache subfolder
 * and exposes it through a FileProvider URI. uploadDocument later copies the signed file back over
 * that cached copy and posts it to the record's upload URL. uploadPendingDocuments retries records
 * that are still stored. The DAO and the last web document id kept in MyPreferences are the shared
 * state: sendDocumentEvent looks up the event URL through that id, so handleUri must store it
 * before any event can be delivered.
 */
package com.symedor.signply.repository.external

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import com.symedor.signply.R
import com.symedor.signply.api.external_web.ExternalWebDocumentService
import com.symedor.signply.api.external_web.model.DocumentEvent
import com.symedor.signply.api.external_web.model.ExternalWebEvent
import com.symedor.signply.db.web.PendingWebDocumentDao
import com.symedor.signply.db.web.PendingWebDocumentEntity
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.data.SignplySDKCommonProperties
import com.symedor.signplysdk.data.SignplySDKFileProperties
import com.symedor.signplysdk.data.SignplySDKParams
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.io.copyTo
import kotlin.io.use
import retrofit2.HttpException

/**
 * Every cached file this class reads or writes is first checked to resolve inside
 * temporalWebCacheFolder, because file names come from link data.
 */
class ExternalWebRepository(
    private val externalWebDocumentService: ExternalWebDocumentService,
    private val myPreferences: MyPreferences,
    private val pendingWebDocumentDao: PendingWebDocumentDao,
    private val gson: Gson,
    private val context: Context
) {

    /**
     * Names of the two query parameters handleUri reads, plus the subfolder name under the app
     * cache directory.
     */
    companion object {
        const val SIGNPLY_PARAMS_B64 = "signply-params-b64"
        const val CONNECTION_PARAMS_B64 = "connection-params-b64"
        const val CACHE_TEMPORAL_FOLDER_NAME = "temporal_web"
    }

    private val temporalWebCacheFolder: File = File(context.cacheDir, CACHE_TEMPORAL_FOLDER_NAME)

    /**
     * Only the last path level is created; handleUri calls this before downloading because
     * FileOutputStream cannot create a missing parent folder.
     */
    fun createTemporalWebCacheFolder() {
        if (!temporalWebCacheFolder.exists()) {
            temporalWebCacheFolder.mkdir()
        }
    }

    /**
     * Removes only the folder's direct children; listFiles returns null when the folder does not
     * exist, so nothing happens then.
     */
    fun clearTemporalWebCacheFolder() {
        temporalWebCacheFolder.listFiles()?.forEach { it.delete() }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name such as "../x.pdf" ends up in the
     * parent cache directory and fails the check. The appended separator rejects the folder itself
     * and siblings like "temporal_web2". An IOException counts as outside.
     */
    private fun isInsideTemporalWebCacheFolder(file: File): Boolean {
        return try {
            val basePath = temporalWebCacheFolder.canonicalPath
            file.canonicalPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Each stored record is retried in turn. The cached file name is the last segment of the path
     * that handleUri stored, so the file is looked up again under the same name.
     */
    suspend fun uploadPendingDocuments() {
        pendingWebDocumentDao.getAllSignedDocuments().forEach { pendingDocument ->
            val documentFileName = pendingDocument.uri
                ?.let { Uri.parse(it) }
                ?.lastPathSegment
            val targetFile = File(temporalWebCacheFolder, documentFileName)
            // A record whose name escapes the cache folder is deleted without any upload attempt.
            if (!isInsideTemporalWebCacheFolder(targetFile)) {
                pendingWebDocumentDao.deleteDocumentById(pendingDocument.documentId)
                return@forEach
            }
            // The body reads the file only when the request is written, under the multipart field
            // "file".
            val requestFile = targetFile.asRequestBody("application/pdf".toMediaType())
            val filePart = MultipartBody.Part.createFormData(
                "file", targetFile.name, requestFile
            )

            try {
                val res = externalWebDocumentService.uploadFile(
                    pendingDocument.authorizationHeader,
                    pendingDocument.postDocumentUrl,
                    filePart
                )

                if (res.isSuccessful) {
                    // Events go to the event URL of the document whose id is in preferences, which
                    // can be a different record from the one being retried.
                    sendDocumentEvent(ExternalWebEvent.UPLOADED_FILE, true)
                    pendingWebDocumentDao.deleteDocumentById(pendingDocument.documentId)
                    targetFile.delete()
                } else {
                    sendDocumentEvent(ExternalWebEvent.UPLOADED_FILE, false)
                    // The pending document is dropped after its third failed attempt
                    pendingDocument.attemps = (pendingDocument.attemps ?: 0) + 1
                    if ((pendingDocument.attemps ?: 0) > 2) {
                        pendingWebDocumentDao.deleteDocumentById(pendingDocument.documentId)
                    } else {
                        // Storing the incremented count lets the next call continue from it; null
                        // counts start at 0.
                        pendingWebDocumentDao.upsert(pendingDocument)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                sendDocumentEvent(ExternalWebEvent.UPLOADED_FILE, false)
                pendingDocument.attemps = (pendingDocument.attemps ?: 0) + 1
                if ((pendingDocument.attemps ?: 0) > 2) {
                    pendingWebDocumentDao.deleteDocumentById(pendingDocument.documentId)
                } else {
                    pendingWebDocumentDao.upsert(pendingDocument)
                }
            }
        }
    }

    /**
     * Returns the written file or an error message. Only IOException and HttpException are turned
     * into errors; other exceptions reach the caller.
     */
    suspend fun downloadWebDocument(
        auth: String?,
        url: String?,
        documentName: String
    ): Resource<File> {
        return try {
            val file = File(temporalWebCacheFolder, documentName)
            // documentName comes from link data via handleUri, so it is checked before anything is
            // written.
            if (!isInsideTemporalWebCacheFolder(file)) {
                sendDocumentEvent(ExternalWebEvent.DOWNLOADED_FILE, false)
                return Resource.Error(context.getString(R.string.could_not_download_document))
            }

            val res = externalWebDocumentService.downloadFile(
                authorization = auth,
                fileUrl = url
            )

            if (res.isSuccessful) {
                val inputStream = BufferedInputStream(res.body()?.byteStream())
                // Removes any earlier copy under the same name before the new body is written.
                file.delete()

                // The copy runs on the IO dispatcher, and use closes the output stream even if
                // copying fails.
                withContext(Dispatchers.IO) {
                    FileOutputStream(file).use {
                        inputStream.copyTo(it)
                    }
                }

                sendDocumentEvent(ExternalWebEvent.DOWNLOADED_FILE, true)

                Resource.Success(file)
            } else {
                sendDocumentEvent(ExternalWebEvent.DOWNLOADED_FILE, false)
                Resource.Error(context.getString(R.string.could_not_download_document))
            }
        } catch (e: IOException) {

            // A failure while writing the local file also lands here and is reported as a
            // connection error.
            Resource.Error(context.getString(R.string.server_connection_error))
        } catch (e: HttpException) {
            Resource.Error(context.getString(R.string.server_connection_error))
        }
    }

    suspend fun handleUri(uri: Uri?): Resource<SignplySDKParams?> {

        if (uri == null) {
            return Resource.Error(context.getString(R.string.incorrect_params))
        }

        val connectionParamsB64 = uri.getQueryParameter(CONNECTION_PARAMS_B64)
        val signplyParamsB64 = uri.getQueryParameter(SIGNPLY_PARAMS_B64)

        if (connectionParamsB64 == null || signplyParamsB64 == null) {
            return Resource.Error(context.getString(R.string.incorrect_params))
        }

        // The decoded bytes are read as text in the platform default charset, which is UTF-8 on
        // Android.
        val connectionParamsJson = String(Base64.decode(connectionParamsB64, Base64.DEFAULT))
        val signplyParamsJson = String(Base64.decode(signplyParamsB64, Base64.DEFAULT))

        // A JSON parse failure becomes null instead of an exception, so each parameter set is
        // checked separately below.
        val params = try {
            gson.fromJson(
                connectionParamsJson,
                PendingWebDocumentEntity::class.java
            )
        } catch (e: Exception) {
            null
        }
        val signplySDKParams = try {
            gson.fromJson(
                signplyParamsJson,
                SignplySDKParams::class.java
            )
        } catch (e: Exception) {
            null
        }

        if (params == null) {
            return Resource.Error(context.getString(R.string.incorrect_params))
        }

        // When the JSON has no id, a random UUID string is used, and it also names the cached
        // file.
        if (params.documentId == null) {
            params.documentId = UUID.randomUUID().toString()
        }

        // The id and record are saved before the SDK parameters are checked so that the failure
        // event sent below can find the record's event URL.
        myPreferences.saveLastWebDocumentId(params.documentId)
        pendingWebDocumentDao.upsert(params)

        if (signplySDKParams == null) {
            sendDocumentEvent(ExternalWebEvent.PROCESSED_PARAMS, false)
            return Resource.Error(context.getString(R.string.incorrect_params))
        }

        // Missing sections are filled with defaults so that fileProperties.path can be set once
        // the download finishes.
        if (signplySDKParams.commonProperties == null) {
            signplySDKParams.commonProperties = SignplySDKCommonProperties()
        }
        if (signplySDKParams.fileProperties == null) {
            signplySDKParams.fileProperties = SignplySDKFileProperties("")
        }

        sendDocumentEvent(ExternalWebEvent.PROCESSED_PARAMS, true)

        createTemporalWebCacheFolder()

        // For example, documentId "abc" gives "abc.pdf" inside the cache folder.
        val documentFileName = params.documentId + ".pdf"
        val webFileResponse = downloadWebDocument(
            params.authorizationHeader,
            params.getDocumentUrl,
            documentFileName
        )

        // The download's own error message is dropped; any failure yields the generic download
        // message.
        val documentCacheFile = webFileResponse.data
        if (documentCacheFile == null) {
            return Resource.Error(context.getString(R.string.could_not_download_document))
        }

        // getUriForFile throws unless a FileProvider with this authority is configured to cover
        // the cache folder.
        val fileUri: Uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            documentCacheFile
        )

        // Only the URI path is stored; both upload methods take its last segment, e.g. "abc.pdf",
        // to rebuild the cache file path.
        params.uri = fileUri.path
        params.isSigned = false
        signplySDKParams.fileProperties.path = fileUri.toString()
        pendingWebDocumentDao.upsert(params)

        return Resource.Success(signplySDKParams)
    }

    /**
     * signedUri must use the file scheme, since toFile throws otherwise; that exception is caught
     * below and reported as an upload failure.
     */
    suspend fun uploadDocument(signedUri: Uri): Resource<Unit> {
        return try {
            val documentId = myPreferences.lastWebDocumentId
            if (documentId == null) {
                // The signed file is deleted on every early exit, so the caller must not reuse it
                // after this call.
                signedUri.toFile().delete()
                return Resource.Error(context.getString(R.string.unexpected_error_occurred))
            }

            val pendingDocument = pendingWebDocumentDao.getDocumentById(documentId)
            if (pendingDocument == null) {
                signedUri.toFile().delete()
                return Resource.Error(context.getString(R.string.unexpected_error_occurred))
            }

            // The record is marked signed and saved before the upload, so a failed upload leaves
            // it for uploadPendingDocuments.
            pendingDocument.isSigned = true
            pendingWebDocumentDao.upsert(pendingDocument)

            val documentFileName = pendingDocument.uri
                ?.let { Uri.parse(it) }
                ?.lastPathSegment
            val targetFile = File(temporalWebCacheFolder, documentFileName)
            if (!isInsideTemporalWebCacheFolder(targetFile)) {
                signedUri.toFile().delete()
                return Resource.Error(context.getString(R.string.unexpected_error_occurred))
            }
            // The signed content replaces the downloaded original under the same cached name.
            val inputStream = BufferedInputStream(FileInputStream(signedUri.toFile()))

            withContext(Dispatchers.IO) {
                FileOutputStream(targetFile).use {
                    inputStream.copyTo(it)
                }
            }

            signedUri.toFile().delete()

            val requestFile = targetFile.asRequestBody("application/pdf".toMediaType())
            val filePart = MultipartBody.Part.createFormData(
                "file", targetFile.name, requestFile
            )

            val res = externalWebDocumentService.uploadFile(
                pendingDocument.authorizationHeader,
                pendingDocument.postDocumentUrl,
                filePart
            )

            // On success the record and cached file are removed; on failure both stay and no
            // attempt count is added.
            if (res.isSuccessful) {
                sendDocumentEvent(ExternalWebEvent.UPLOADED_FILE, true)
                pendingWebDocumentDao.deleteDocumentById(documentId)
                targetFile.delete()
                Resource.Success(Unit)
            } else {
                sendDocumentEvent(ExternalWebEvent.UPLOADED_FILE, false)
                Resource.Error(context.getString(R.string.document_could_not_be_uploaded))
            }
        } catch (e: Exception) {
            sendDocumentEvent(ExternalWebEvent.UPLOADED_FILE, false)
            Resource.Error(context.getString(R.string.document_could_not_be_uploaded))
        }
    }

    /**
     * Best effort: nothing is sent when no id is stored or the record has no event URL. Every
     * exception is swallowed, so callers never fail because of an event.
     */
    suspend fun sendDocumentEvent(event: ExternalWebEvent, isSuccessful: Boolean) {
        try {
            val documentId = myPreferences.lastWebDocumentId ?: return

            val pendingDocument = pendingWebDocumentDao.getDocumentById(documentId)

            val fullEventUrl = pendingDocument?.postEventUrl

            val authorizationHeader = pendingDocument?.authorizationHeader

            val eventData = DocumentEvent(
                event = event.name,
                isSuccessful = isSuccessful
            )

            if (fullEventUrl != null) {
                externalWebDocumentService.sendEvent(
                    authorization = authorizationHeader,
                    eventUrl = fullEventUrl,
                    eventData = eventData
                )
            }
        } catch (e: Exception) {
        }
    }
}
