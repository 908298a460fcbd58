/*
 * Keeps a local database of documents sent to this device for signing in step with a remote
 * service, and prepares each one for the signing SDK. fetchPendingDocuments pulls batches from the
 * API into the DAO, and getPendingDocuments exposes the stored rows as LiveData. The make* methods
 * delete local files and record a final status. handlePendingDocumentsNotUploaded later reports
 * each stored status to the API and removes the row and file once a call succeeds, so a status
 * must be recorded before that pass can act on it. Device association starts from a QR payload
 * that is Base64-decoded, AES-decrypted and parsed into a request.
 */
package com.symedor.signply.repository.pending

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.symedor.signply.analytic.AnalyticsService
import com.symedor.signply.api.pending.PendingDocumentApiHelper
import com.symedor.signply.api.pending.model.DeletePendingDocumentRequest
import com.symedor.signply.api.pending.model.DeviceQRCodeParamsRequest
import com.symedor.signply.api.pending.model.ErrorPendingDocumentRequest
import com.symedor.signply.api.pending.model.RejectPendingDocumentRequest
import com.symedor.signply.api.pending.model.SendSignedPendingDocumentRequest
import com.symedor.signply.db.PendingDocumentDao
import com.symedor.signply.db.PendingDocumentMapper
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.model.PendingDocumentStatus
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.utility.ensuranceDeletion
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.data.SignplySDKWidget
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.extension
import kotlin.io.readBytes

/**
 * Works with pendingDocumentDao as the local record, pendingDocumentApiHelper as the remote side,
 * and myPreferences for the device UUID and URL used by the upload methods.
 */
class PendingDocumentRepositoryImpl(
    private val pendingDocumentApiHelper: PendingDocumentApiHelper,
    private val pendingDocumentDao: PendingDocumentDao,
    private val pendingDocumentMapper: PendingDocumentMapper,
    private val myPreferences: MyPreferences,
    private val analyticsService: AnalyticsService,
    private val context: Context
) : PendingDocumentRepository {
    override suspend fun associateDevice(deviceQRCodeParamsRequest: DeviceQRCodeParamsRequest): Resource<Unit> {
        // Passes the API helper's Resource through unchanged, so success and error reach the
        // caller as the helper built them.
        return pendingDocumentApiHelper.associateDevice(deviceQRCodeParamsRequest)
    }

    /**
     * Returns whatever Long the DAO insert yields for the mapped entity.
     */
    override suspend fun insert(pendingDocument: PendingDocument): Long {
        val entity = pendingDocumentMapper.mapToEntity(pendingDocument)
        return pendingDocumentDao.insert(
            entity
        )
    }

    /**
     * Inserts one row per document in list order, with a separate DAO call for each; an empty list
     * does nothing.
     */
    override suspend fun insertList(pendingDocuments: List<PendingDocument>) {
        pendingDocuments.forEach { pendingDocument ->
            val entity = pendingDocumentMapper.mapToEntity(pendingDocument)
            pendingDocumentDao.insert(entity)
        }
    }

    /**
     * The value returned is the last response, whose data is empty or null, not the documents
     * gathered; those reach callers only through the database and getPendingDocuments.
     */
    override suspend fun fetchPendingDocuments(): Resource<List<PendingDocument>> {
        var pendingDocumentsResource: Resource<List<PendingDocument>> = Resource.Success(emptyList())
        // Once any batch has held an auto-open document, every later batch has its autoOpen flags
        // cleared. For example, if batch 1 has none, batch 2 has one and batch 3 has two, only
        // batch 2 keeps its flag.
        var hasAutoOpenReturned = false
        var hasMorePendingDocuments = true
        // Keeps fetching until the server returns no more documents
        while (hasMorePendingDocuments) {
            // A failed call whose Resource carries null data ends the loop the same way as an
            // empty batch.
            pendingDocumentsResource = pendingDocumentApiHelper.fetchPendingDocuments()
            val pendingDocuments = pendingDocumentsResource.data
            if (!pendingDocuments.isNullOrEmpty()) {
                // This check runs before the flag is set from the current batch, so the batch that
                // first holds an auto-open document keeps all of its own flags.
                if (hasAutoOpenReturned) pendingDocuments.forEach {
                    it.autoOpen = false
                }
                if (pendingDocuments.any() { it.autoOpen }) {
                    hasAutoOpenReturned = true
                }

                insertList(pendingDocuments)
            } else {
                hasMorePendingDocuments = false
            }
        }
        return pendingDocumentsResource
    }

    /**
     * Maps each emission of the DAO's LiveData, so observers get a fresh domain list whenever the
     * stored rows change.
     */
    override fun getPendingDocuments(): LiveData<List<PendingDocument>> {
        return pendingDocumentDao.getAllLivePendingOrderByDateDesc().map {
            pendingDocumentMapper.mapFromEntityList(it)
        }
    }

    override suspend fun removePendingDocuments(signFromAppDeviceURL: String?, signFromAppDeviceUUID: String?) {
        // Every PDF in the app cache directory is deleted, whether or not it belongs to a stored
        // row.
        val filePath: String = context.cacheDir.absolutePath
        val listFiles =  File(filePath).listFiles()
        val pdfFiles = listFiles?.filter { file -> file.extension.lowercase(Locale.ROOT) == "pdf" }
        // One timestamp is taken for the whole run, so every delete request sent below carries the
        // same device time.
        val pattern = "dd/MM/yyyy HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.ROOT)
        val formattedDate = simpleDateFormat.format(Date())
        pdfFiles?.forEach {
            file -> file.ensuranceDeletion(context)
        }
        // Each stored row produces a delete request to the given URL and one analytics event. The
        // result of each call is ignored, and removeAll then clears the table even if some calls
        // failed.
        pendingDocumentDao.getAllPendingOrderByDateDesc().forEach {
            val pendingDocumentDeleteRequest =
                DeletePendingDocumentRequest(
                    timestamp_device = formattedDate,
                    idDevice = signFromAppDeviceUUID ?: "",
                    idDocument = it.uuid,
                    reason = "Dispositivo desasociado"
                )
            pendingDocumentApiHelper.deletePendingDocument(pendingDocumentDeleteRequest, signFromAppDeviceURL)
            analyticsService.sendSignFromAppDelete()
        }
        pendingDocumentDao.removeAll()
    }

    override suspend fun makeSignedPendingDocument(pendingDocument: PendingDocument, signedUri: Uri) {
        // The old file is deleted before uri is replaced; reversing these steps would delete the
        // signed file at signedUri instead.
        deletePendingDocumentFromStorage(pendingDocument)
        pendingDocument.uri = signedUri
        pendingDocument.signatureStatus = PendingDocumentStatus.SIGNED
        // Storing SIGNED queues the document for sendSignedPendingDocument in the next upload
        // pass.
        pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
    }

    override suspend fun makeDeletedPendingDocument(pendingDocument: PendingDocument, reason: String?) {
        // DELETED rows are later reported by sendDeletedPendingDocument, which uses reason and
        // falls back to a fixed string when it is null.
        deletePendingDocumentFromStorage(pendingDocument)
        pendingDocument.reason = reason
        pendingDocument.signatureStatus = PendingDocumentStatus.DELETED
        pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
        analyticsService.sendSignFromAppDelete()
    }

    override suspend fun makeErroneousPendingDocument(pendingDocument: PendingDocument, reason: String?) {
        deletePendingDocumentFromStorage(pendingDocument)
        pendingDocument.reason = reason
        pendingDocument.signatureStatus = PendingDocumentStatus.ERRONEOUS
        pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
        // A null reason is passed to analytics as an empty string.
        analyticsService.sendSignedSignFromAppEventErroneous(reason ?: "")
    }

    override suspend fun makeRejectedPendingDocument(pendingDocument: PendingDocument, reason: String?) {
        deletePendingDocumentFromStorage(pendingDocument)
        pendingDocument.reason = reason
        pendingDocument.signatureStatus = PendingDocumentStatus.REJECTED
        pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
        analyticsService.sendSignFromAppRejected()
    }

    override suspend fun makeOpenedPendingDocument(pendingDocument: PendingDocument) {
        // Only the flag changes; the file and status stay, so the document is not opened
        // automatically again.
        pendingDocument.autoOpen = false
        pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
    }

    /**
     * Removes both the document file and a companion file whose path is the same with "_pending"
     * appended.
     */
    private fun deletePendingDocumentFromStorage(pendingDocument: PendingDocument) {
        val pendingDocumenPath = pendingDocument.uri.path
        val pendingDocumenBackupPath = "${pendingDocumenPath}_pending"
        val file = File(pendingDocumenPath)
        val backupFile = File(pendingDocumenBackupPath)
        file.ensuranceDeletion(context)
        backupFile.ensuranceDeletion(context)
    }

    override suspend fun handlePendingDocumentsNotUploaded() {
        // All four lists are read before any request is sent. A row that a send below changes to
        // another status is therefore not handled again in this pass, only in a later call.
        val rejectedPendingDocuments = pendingDocumentDao.getAllByStatus(PendingDocumentStatus.REJECTED.ordinal)
        val erroneousPendingDocuments = pendingDocumentDao.getAllByStatus(PendingDocumentStatus.ERRONEOUS.ordinal)
        val deletedPendingDocuments = pendingDocumentDao.getAllByStatus(PendingDocumentStatus.DELETED.ordinal)
        val signedPendingDocuments = pendingDocumentDao.getAllByStatus(PendingDocumentStatus.SIGNED.ordinal)

        // Order of reporting: deleted, erroneous, rejected, then signed.
        deletedPendingDocuments.forEach {
            sendDeletedPendingDocument(pendingDocumentMapper.mapFromEntity(it))
        }

        erroneousPendingDocuments.forEach {
            sendErroneousPendingDocument(pendingDocumentMapper.mapFromEntity(it))
        }

        rejectedPendingDocuments.forEach {
            sendRejectedPendingDocument(pendingDocumentMapper.mapFromEntity(it))
        }

        signedPendingDocuments.forEach {
            sendSignedPendingDocument(pendingDocumentMapper.mapFromEntity(it))
        }
    }

    private suspend fun sendDeletedPendingDocument(pendingDocument: PendingDocument) {
        val pattern = "dd/MM/yyyy HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.ROOT)
        val formattedDate = simpleDateFormat.format(Date())
        val requestParams = DeletePendingDocumentRequest(
            timestamp_device = formattedDate,
            idDevice = myPreferences.signFromAppDeviceUUID ?: "",
            idDocument = pendingDocument.uuid,
            reason = pendingDocument.reason ?: "Rechazado"
        )
        // This delete call passes the stored device URL, while the erroneous, rejected and signed
        // requests are sent without it.
        val isDeleted = pendingDocumentApiHelper.deletePendingDocument(requestParams, myPreferences.signFromAppDeviceURL)
        if (isDeleted) {
            // The row is removed before the file is deleted; on failure the row is kept and its
            // status is rewritten as REJECTED.
            pendingDocumentDao.remove(pendingDocument.uuid)
            pendingDocument.uri.toFile().ensuranceDeletion(context)
        } else {
            pendingDocument.signatureStatus = PendingDocumentStatus.REJECTED
            pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
        }
    }

    private suspend fun sendErroneousPendingDocument(pendingDocument: PendingDocument) {
        val pattern = "dd/MM/yyyy HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.ROOT)
        val formattedDate = simpleDateFormat.format(Date())

        val requestParams = ErrorPendingDocumentRequest(
            timestamp_device = formattedDate,
            idDevice = myPreferences.signFromAppDeviceUUID ?: "",
            idDocument = pendingDocument.uuid,
            error = pendingDocument.reason ?: "Rechazado"
        )
        // On failure nothing is written, so the row stays ERRONEOUS and is sent again on the next
        // upload pass.
        val isError = pendingDocumentApiHelper.errorPendingDocument(requestParams)
        if (isError) {
            pendingDocumentDao.remove(pendingDocument.uuid)
            pendingDocument.uri.toFile().ensuranceDeletion(context)
        }
    }

    private suspend fun sendRejectedPendingDocument(pendingDocument: PendingDocument) {
        val pattern = "dd/MM/yyyy HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.ROOT)
        val formattedDate = simpleDateFormat.format(Date())

        val requestParams = RejectPendingDocumentRequest(
            timestamp_device = formattedDate,
            idDevice = myPreferences.signFromAppDeviceUUID ?: "",
            idDocument = pendingDocument.uuid,
            reason = pendingDocument.reason ?: "Rechazado"
        )
        // On failure the row is saved again as REJECTED so a later pass retries it.
        val isRejected = pendingDocumentApiHelper.rejectPendingDocument(requestParams)

        if (isRejected) {
            pendingDocumentDao.remove(pendingDocument.uuid)
            pendingDocument.uri.toFile().ensuranceDeletion(context)
        } else {
            pendingDocument.signatureStatus = PendingDocumentStatus.REJECTED
            pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
        }
    }

    private suspend fun sendSignedPendingDocument(pendingDocument: PendingDocument) {
        val pattern = "dd/MM/yyyy HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.ROOT)
        val formattedDate = simpleDateFormat.format(Date())
        val signedFile = pendingDocument.uri.toFile()
        // The whole signed file is read into memory and encoded without line breaks for the
        // request body.
        val base64File: String = android.util.Base64.encodeToString(signedFile.readBytes(), android.util.Base64.NO_WRAP)
        val requestParams = SendSignedPendingDocumentRequest(
            timestamp_device = formattedDate,
            idDevice = myPreferences.signFromAppDeviceUUID ?: "",
            idDocument = pendingDocument.uuid,
            document = base64File
        )
        val isSent = pendingDocumentApiHelper.sendSignedPendingDocument(requestParams)
        if (isSent) {
            pendingDocumentDao.remove(pendingDocument.uuid)
            signedFile.ensuranceDeletion(context)
            analyticsService.sendSignedSignFromAppEvent()
        } else {
            // On failure the row stays SIGNED and its file is kept, so the next pass re-reads and
            // resends it.
            pendingDocument.signatureStatus = PendingDocumentStatus.SIGNED
            pendingDocumentDao.update(pendingDocumentMapper.mapToEntity(pendingDocument))
        }
    }

    /**
     * Starts from the saved SDK preferences for this URI, then overrides the file, widget and UI
     * settings from the document's config.
     */
    override fun getPendingDocumentParams(pendingDocument: PendingDocument): SignplySDKParams {
        val params = myPreferences.getSignplyPreferenceParams(context, pendingDocument.uri, true)
        params.fileProperties.password = ""
        params.fileProperties.path = pendingDocument.uri.toString()
        val widget = SignplySDKWidget(
            widgetType = pendingDocument.config.widgetType
        )
        widget.apply {
            widgetFixedPage = pendingDocument.config.widgetPage
            widgetFixedX = pendingDocument.config.widgetX
            widgetFixedY = pendingDocument.config.widgetY
            // A missing size becomes 0, and if either side is 0 the ratio logic below is skipped.
            widgetHeight = pendingDocument.config.widgetHeight ?: 0
            widgetWidth = pendingDocument.config.widgetWidth ?: 0
            if (widgetHeight != 0 && widgetWidth != 0) {
                // Width divided by height must fall in 1..4 to be kept. For example, 300×100 gives
                // 3.0, which is kept as the manual ratio, while 100×200 gives 0.5 and 500×100
                // gives 5.0; both are made square with height set to width and ratio 1.
                val widthHeightRatio = widgetWidth.toFloat()/widgetHeight
                if (
                    widthHeightRatio in 1F..4F
                ) {
                    widgetManualRatio = widthHeightRatio
                } else {
                    widgetHeight = widgetWidth
                    widgetManualRatio = 1F
                }
            }

            widgetFieldFieldName = pendingDocument.config.widgetFieldname
            widgetFloatText = pendingDocument.config.widgetFloatText
            widgetFloatGapX = pendingDocument.config.widgetFloatGapX
            widgetFloatGapY = pendingDocument.config.widgetFloatGapY
            // The custom text comes from config below rather than being asked from the user.
            requestWidgetCustomText = false
            widgetCustomText = pendingDocument.config.getSignplySDKWidgetCustomText()
        }
        params.widget = widget
        params.fileProperties.signedName =  pendingDocument.config.documentName

        // The reject action is shown in the SDK, and sharing the signed file is turned off.
        params.extra.showReject = true
        params.fileProperties.isShareable = false
        params.commonProperties.title = pendingDocument.nameWithoutExtension
        return params
    }

    /**
     * Returns the request only when decryption and parsing succeed, type is 0, and url starts with
     * "http", which also admits "https"; any other case yields null.
     */
    override fun parseEncryptedQRCode(encryptedValue: String): DeviceQRCodeParamsRequest? {
        val qrCodeParams = decryptQRCode(encryptedValue)?.let { deserializeQRCodeContent(it) }
        return if (qrCodeParams != null && qrCodeParams.type == 0 && qrCodeParams.url.startsWith("http")) {
            qrCodeParams
        } else {
            null
        }
    }

    /**
     * Expects exactly four "|"-separated segments, with the fourth split on ":" into exactly two
     * parts. For example, "0|U|A|T:S" gives type 0, url U, alias A and sessionId S; the first
     * token part is not used. A non-numeric type throws, and the catch turns that into null.
     */
    private fun deserializeQRCodeContent(plainText: String): DeviceQRCodeParamsRequest? {
        try {
            val multiSegmentParts = plainText.split("|")
            if (multiSegmentParts.size == 4) {
                val tokenParts = multiSegmentParts[3].split(":")
                if (tokenParts.size == 2) {
                    return DeviceQRCodeParamsRequest(
                        type = multiSegmentParts[0].toInt(),
                        url = multiSegmentParts[1],
                        alias = multiSegmentParts[2],
                        sessionId = tokenParts[1]
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Any failure returns null: bad Base64, input shorter than 16 bytes, a wrong key or padding.
     */
    private fun decryptQRCode(encryptedValue: String): String? {
        try {
            val decodedBytes = Base64.decode(encryptedValue, Base64.DEFAULT)
            val keyBytes = hexStringToByteArray(KEY_HEX_STRING_QR)
            val secretKey = SecretKeySpec(keyBytes, "AES")
            val cipher = Cipher.getInstance(ENCRYPT_ALGORITHM_QR)
            // The first 16 bytes carry the IV, the rest is the ciphertext
            val ivBytes = decodedBytes.copyOfRange(0, 16)
            val encryptedBytes = decodedBytes.copyOfRange(16, decodedBytes.size)
            val ivParameterSpec = IvParameterSpec(ivBytes)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            // Kotlin's String(ByteArray) decodes the plaintext as UTF-8.
            return String(decryptedBytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads two hex characters into each byte, the first as the high nibble. For example, "1f"
     * gives (1 shl 4) + 15 = 31.
     */
    private fun hexStringToByteArray(hexString: String): ByteArray {
        val len = hexString.length
        val data = ByteArray(len / 2)

        for (i in 0 until len step 2) {
            data[i / 2] = ((Character.digit(hexString[i], 16) shl 4)
                    + Character.digit(hexString[i + 1], 16)).toByte()
        }

        return data
    }

    companion object {
        /**
         * Parsed by hexStringToByteArray into the raw bytes of the AES key used by decryptQRCode.
         */
        const val KEY_HEX_STRING_QR = "QR_KEY_HEX_PLACEHOLDER"
        /**
         * CBC mode needs the IV that decryptQRCode takes from the first 16 bytes of the payload.
         */
        private const val ENCRYPT_ALGORITHM_QR = "AES/CBC/PKCS5Padding"
    }
}
