/*
 * Contract over the pending-document calls that returns app-level results. Fetching and device
 * association give a Resource. Delete, reject, signed-send and error report give only a Boolean
 * outcome.
 */
package com.symedor.signply.api.pending

import com.symedor.signply.api.pending.model.DeletePendingDocumentRequest
import com.symedor.signply.api.pending.model.DeviceQRCodeParamsRequest
import com.symedor.signply.api.pending.model.ErrorPendingDocumentRequest
import com.symedor.signply.api.pending.model.RejectPendingDocumentRequest
import com.symedor.signply.api.pending.model.SendSignedPendingDocumentRequest
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.domain.util.Resource

interface PendingDocumentApiHelper {
    suspend fun fetchPendingDocuments(): Resource<List<PendingDocument>>

    /**
     * Unlike the other Boolean calls, this one also takes a nullable device URL besides its
     * request.
     */
    suspend fun deletePendingDocument(
        deletePendingDocumentRequest: DeletePendingDocumentRequest,
        signFromAppDeviceURL: String?
    ): Boolean

    suspend fun rejectPendingDocument(rejectPendingDocumentRequest: RejectPendingDocumentRequest): Boolean

    suspend fun sendSignedPendingDocument(sendSignedPendingDocumentRequest: SendSignedPendingDocumentRequest): Boolean

    suspend fun errorPendingDocument(errorPendingDocumentRequest: ErrorPendingDocumentRequest): Boolean

    /**
     * A Resource<Unit> carries only success or failure, with no data.
     */
    suspend fun associateDevice(deviceQRCodeParamsRequest: DeviceQRCodeParamsRequest): Resource<Unit>
}
