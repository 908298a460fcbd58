/*
 * Declares the contract for pending documents: storing them singly or in bulk, moving one into an
 * opened, signed, rejected, erroneous or deleted state, and removing those tied to a given device
 * URL and UUID. Fetching returns a Resource wrapper, while getPendingDocuments exposes a LiveData
 * list for observers.
 */
package com.symedor.signply.repository.pending

import android.net.Uri

import androidx.lifecycle.LiveData

import com.symedor.signply.api.pending.model.DeviceQRCodeParamsRequest
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.domain.util.Resource
import com.symedor.signplysdk.data.SignplySDKParams

interface PendingDocumentRepository {
    suspend fun insert(pendingDocument: PendingDocument): Long
    suspend fun insertList(pendingDocuments: List<PendingDocument>)
    suspend fun makeOpenedPendingDocument(pendingDocument: PendingDocument)
    /**
     * Only the signed transition takes a Uri, for the signed output, while the rejected, erroneous
     * and deleted transitions take a nullable reason instead.
     */
    suspend fun makeSignedPendingDocument(pendingDocument: PendingDocument, signedUri: Uri)
    suspend fun makeRejectedPendingDocument(pendingDocument: PendingDocument, reason: String?)
    suspend fun makeErroneousPendingDocument(pendingDocument: PendingDocument, reason: String?)
    suspend fun makeDeletedPendingDocument(pendingDocument: PendingDocument, reason: String?)
    suspend fun removePendingDocuments(signFromAppDeviceURL: String?, signFromAppDeviceUUID: String?)
    suspend fun fetchPendingDocuments(): Resource<List<PendingDocument>>
    suspend fun handlePendingDocumentsNotUploaded()
    suspend fun associateDevice(deviceQRCodeParamsRequest: DeviceQRCodeParamsRequest): Resource<Unit>

    fun getPendingDocumentParams(pendingDocument: PendingDocument): SignplySDKParams
    fun getPendingDocuments(): LiveData<List<PendingDocument>>

    /**
     * The nullable return means a caller must handle a null request before passing anything to
     * associateDevice.
     */
    fun parseEncryptedQRCode(encryptedValue: String): DeviceQRCodeParamsRequest?
}
