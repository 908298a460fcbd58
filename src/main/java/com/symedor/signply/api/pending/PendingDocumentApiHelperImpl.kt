/*
 * Wraps the remote pending-document API and turns each call's outcome into either a Resource or a
 * Boolean. associateDevice comes first in the flow: on success it saves the server-issued device
 * id, the base URL and the alias in MyPreferences. The fetch, error, reject and send-signed calls
 * then build their URLs from that stored base URL. A call counts as successful only when the
 * server reports code 0 with empty error text; calls returning a Retrofit Response also need HTTP
 * success and a parsed body. Exceptions are caught and logged, becoming localized error Resources
 * or false.
 */
package com.symedor.signply.api.pending

import android.content.Context

import com.symedor.signply.R
import com.symedor.signply.api.pending.model.AssociateDeviceRequest
import com.symedor.signply.api.pending.model.AssociateDeviceRequestOptions
import com.symedor.signply.api.pending.model.AssociateDeviceResponse
import com.symedor.signply.api.pending.model.DeletePendingDocumentRequest
import com.symedor.signply.api.pending.model.DeviceQRCodeParamsRequest
import com.symedor.signply.api.pending.model.ErrorPendingDocumentRequest
import com.symedor.signply.api.pending.model.PendingDocumentNetworkEntityResponse
import com.symedor.signply.api.pending.model.RejectPendingDocumentRequest
import com.symedor.signply.api.pending.model.SendSignedPendingDocumentRequest
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.domain.util.Resource

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * Context serves two uses: reading localized error strings here and being handed to the mapper
 * when building PendingDocument objects.
 */
class PendingDocumentApiHelperImpl(
      private val pendingDocumentApi: PendingDocumentApi,
      private val myPreferences: MyPreferences,
      private val pendingDocumentNetworkMapper: PendingDocumentNetworkMapper,
      private val context: Context
) : PendingDocumentApiHelper {

    override suspend fun fetchPendingDocuments(): Resource<List<PendingDocument>> {
        try {
            // The URL is the stored base URL, then the fixed path, then the stored device id, so
            // it only makes sense after associateDevice has saved both values.
            val pendingDocumentResponse: Response<PendingDocumentNetworkEntityResponse> =
                pendingDocumentApi.getPendingDocument(
                    myPreferences.signFromAppDeviceURL + PendingApiConstants.GET_PENDING_DOCUMENTS + myPreferences.signFromAppDeviceUUID)
            val pendingDocumentNetworkEntityResponse = pendingDocumentResponse.body()
            return if (pendingDocumentResponse.isSuccessful &&
                pendingDocumentNetworkEntityResponse != null && pendingDocumentNetworkEntityResponse.code == 0 &&
                pendingDocumentNetworkEntityResponse.error == ""
            ) {
                // Mapping the document list runs on the IO dispatcher, so the mapper's work with
                // context stays off the caller's dispatcher.
                val pendingDocumentList = withContext(Dispatchers.IO) {
                    pendingDocumentNetworkMapper.mapFromEntityList(
                        context,
                        pendingDocumentNetworkEntityResponse.documents
                    )
                }
                Resource.Success(pendingDocumentList)
            } else {
                // Once a body has parsed, its error field is preferred even if the HTTP status
                // failed; only a missing body falls back to the HTTP status message.
                Resource.Error(pendingDocumentNetworkEntityResponse?.error ?: pendingDocumentResponse.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Network-level failures such as timeouts or no connection are IOException and get the
            // network message; anything else, e.g. a parsing failure, is reported as invalid
            // server data.
            return when (e) {
                is IOException -> Resource.Error(context.getString(R.string.network_request_failed))
                else -> Resource.Error(context.getString(R.string.invalid_server_data_received))
            }
        }
    }

    override suspend fun associateDevice(deviceQRCodeParamsRequest: DeviceQRCodeParamsRequest): Resource<Unit> {
        // The request pairs this install's local UUID and the alias with the session id scanned
        // from the QR code.
        val associateDeviceRequest = AssociateDeviceRequest(
            myPreferences.getLocalDeviceUUID(),
            deviceQRCodeParamsRequest.alias,
            AssociateDeviceRequestOptions(
                deviceQRCodeParamsRequest.sessionId
            )
        )
        // The base URL comes from the QR parameters rather than preferences, because nothing is
        // stored until this association succeeds.
        val associateDeviceUrl = deviceQRCodeParamsRequest.url + PendingApiConstants.ASSOCIATE_DEVICE
        try {
            val associateDeviceResponse: Response<AssociateDeviceResponse> =
                pendingDocumentApi.associateDevice(
                    associateDeviceUrl,
                    associateDeviceRequest
                )
            val associateDeviceNetworkEntityResponse = associateDeviceResponse.body()
            return if (associateDeviceResponse.isSuccessful &&
                associateDeviceNetworkEntityResponse != null && associateDeviceNetworkEntityResponse.code == 0 &&
                associateDeviceNetworkEntityResponse.error == ""
            ) {
                // All three preferences are written only on a fully successful response, and the
                // id saved is the server's idDevice, not the local UUID sent in the request.
                myPreferences.saveSignFromAppDeviceUUID(associateDeviceNetworkEntityResponse.idDevice)
                myPreferences.saveSignFromAppDeviceURL(deviceQRCodeParamsRequest.url)
                myPreferences.saveSignFromAppDeviceAlias(deviceQRCodeParamsRequest.alias)
                Resource.Success(Unit)
            } else {
                Resource.Error(associateDeviceNetworkEntityResponse?.error ?: associateDeviceResponse.message())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return when (e) {
                is IOException -> Resource.Error(context.getString(R.string.network_request_failed))
                else -> Resource.Error(context.getString(R.string.invalid_server_data_received))
            }
        }
    }

    /**
     * Unlike the other calls, the base URL is supplied by the caller instead of being read from
     * preferences.
     */
    override suspend fun deletePendingDocument(
        deletePendingDocumentRequest: DeletePendingDocumentRequest,
        signFromAppDeviceURL: String?
    ): Boolean {
        return try {
            // This API call yields the response object directly, so success is judged only by its
            // code and error fields.
            val response =
                pendingDocumentApi.deletePendingDocument(
                    signFromAppDeviceURL + PendingApiConstants.DELETE_PENDING_DOCUMENT,
                    deletePendingDocumentRequest
                )
            // The caller cannot tell a server rejection from a thrown exception, since both
            // produce false.
            response.code == 0 && response.error == ""
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Reports a processing error for a pending document to the associated server, using the stored
     * base URL; exceptions are logged and yield false.
     */
    override suspend fun errorPendingDocument(errorPendingDocumentRequest: ErrorPendingDocumentRequest): Boolean {
        return try {
            val errorResponse =
                pendingDocumentApi.sendErrorPendingDocument(
                    myPreferences.signFromAppDeviceURL + PendingApiConstants.ERROR_PENDING_DOCUMENT,
                    errorPendingDocumentRequest
                )
            errorResponse.code == 0 && errorResponse.error == ""
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Reports a user rejection to the stored base URL, with the same code-and-error success test
     * as the other Boolean calls.
     */
    override suspend fun rejectPendingDocument(rejectPendingDocumentRequest: RejectPendingDocumentRequest): Boolean {
        return try {
            val rejectResponse =
                pendingDocumentApi.rejectPendingDocument(
                    myPreferences.signFromAppDeviceURL + PendingApiConstants.REJECT_PENDING_DOCUMENT,
                    rejectPendingDocumentRequest
                )
            rejectResponse.code == 0 && rejectResponse.error == ""
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Uploads the signed document to the stored base URL; true means the server returned code 0
     * with empty error text.
     */
    override suspend fun sendSignedPendingDocument(sendSignedPendingDocumentRequest: SendSignedPendingDocumentRequest): Boolean {
        return try {
            val sendSignedResponse =
                pendingDocumentApi.sendSignedPendingDocument(
                    myPreferences.signFromAppDeviceURL + PendingApiConstants.SEND_SIGNED_PENDING_DOCUMENT,
                    sendSignedPendingDocumentRequest
                )
            sendSignedResponse.code == 0 && sendSignedResponse.error == ""
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

}
