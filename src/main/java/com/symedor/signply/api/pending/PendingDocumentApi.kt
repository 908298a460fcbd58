/*
 * Retrofit calls for pending documents, each sent to a URL supplied at call time. They fetch the
 * device's list, delete, reject, submit signed documents, report errors and register a device.
 * getPendingDocument and associateDevice return a Response that the caller must check. The other
 * four return a decoded body directly, so a non-2xx status surfaces as an exception from the
 * suspend call.
 */
package com.symedor.signply.api.pending

import com.symedor.signply.api.pending.model.AssociateDeviceRequest
import com.symedor.signply.api.pending.model.AssociateDeviceResponse
import com.symedor.signply.api.pending.model.DeletePendingDocumentRequest
import com.symedor.signply.api.pending.model.DeletePendingDocumentResponse
import com.symedor.signply.api.pending.model.ErrorPendingDocumentRequest
import com.symedor.signply.api.pending.model.ErrorPendingDocumentResponse
import com.symedor.signply.api.pending.model.PendingDocumentNetworkEntityResponse
import com.symedor.signply.api.pending.model.RejectPendingDocumentRequest
import com.symedor.signply.api.pending.model.RejectPendingDocumentResponse
import com.symedor.signply.api.pending.model.SendSignedPendingDocumentRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface PendingDocumentApi {
    @GET
    suspend fun getPendingDocument(@Url domainUrl: String): Response<PendingDocumentNetworkEntityResponse>

    @HTTP(method = "DELETE", hasBody = true)
    suspend fun deletePendingDocument(
        @Url domainUrl: String,
        @Body deletePendingDocumentRequest: DeletePendingDocumentRequest
    ): DeletePendingDocumentResponse

    @PUT
    suspend fun rejectPendingDocument(
        @Url domainUrl: String,
        @Body rejectPendingDocumentRequest: RejectPendingDocumentRequest
    ): RejectPendingDocumentResponse

    @POST
    suspend fun sendSignedPendingDocument(
        @Url domainUrl: String,
        @Body sendSignedPendingDocumentRequest: SendSignedPendingDocumentRequest
    ): RejectPendingDocumentResponse

    @POST
    suspend fun sendErrorPendingDocument(
        @Url domainUrl: String,
        @Body errorPendingDocumentRequest: ErrorPendingDocumentRequest
    ): ErrorPendingDocumentResponse

    /**
     * The Response wrapper lets the caller read the status code and a body that may be null.
     */
    @POST
    suspend fun associateDevice(
        @Url domainUrl: String,
        @Body associateDeviceRequest: AssociateDeviceRequest
    ): Response<AssociateDeviceResponse>
}
