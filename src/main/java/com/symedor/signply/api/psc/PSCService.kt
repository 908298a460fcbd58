/*
 * Declares the PSC REST calls as a Retrofit interface whose relative paths resolve against the
 * client's base URL. Calls that return a parsed body directly surface an error status as an
 * exception. The create, resend and cancel calls return Response<Void>, so callers must check the
 * status code themselves. Document and evidence files come back as raw ResponseBody streams.
 */
package com.symedor.signply.api.psc

import com.symedor.signply.api.psc.model.PSCAuditTrailItemResponse
import com.symedor.signply.api.psc.model.PSCErrorResponse
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.api.psc.model.PSCItemDetailResponse
import com.symedor.signplypscsdk.model.PSCCreateItem

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PSCService {

    /**
     * Retrofit sends each element of the status set as its own repeated status query parameter and
     * skips null entries; limit and offset page through the history.
     */
    @GET("History")
    suspend fun getHistoricPSCItems(@Query("limit") limit: Int,
                            @Query("offset") offset: Int,
                            @Query("status") status: Set<String?>): List<PSCHistoricItemResponse>

    @POST("DocumentSet")
    suspend fun createDocumentSet(@Body body: PSCCreateItem): Response<Void>

    @PUT("DocumentSet/Resend/{id}")
    suspend fun resendDocumentSet(@Path("id") documentSetId: String): Response<Void>

    @PUT("DocumentSet/Cancel/{id}")
    suspend fun cancelDocumentSet(@Path("id") documentSetId: String): Response<Void>

    @GET("DocumentSet/{id}")
    suspend fun getItemDetails(@Path("id") id: String) : PSCItemDetailResponse

    /**
     * Retrofit rejects the call if a null id is passed, because path parameter values cannot be
     * null.
     */
    @GET("DocumentSet/AuditTrail/{id}")
    suspend fun getAuditTrail(@Path("id") documentSetId: String?) : List<PSCAuditTrailItemResponse>

    /**
     * The caller must read and close the ResponseBody, because it keeps the underlying connection
     * open until then.
     */
    @GET("DocumentSet/Evidences/{documentSetId}")
    suspend fun downloadEvidence(@Path("documentSetId") documentSetId: String?) : ResponseBody

    @GET("DocumentSet/Error/{id}")
    suspend fun getDocumentSetError(@Path("id") documentSetId: String?) : PSCErrorResponse

    @GET("DocumentSet/Document/{documentSetId}/{documentId}")
    suspend fun downloadDocument(@Path("documentSetId") documentSetId: String?,
                         @Path("documentId") documentId: String?
    ) : ResponseBody
}
