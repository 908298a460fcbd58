/*
 * Retrofit calls to an external web server whose URLs are given at call time. Each call takes a
 * complete URL and an optional Authorization header, and it downloads a file, uploads one as a
 * multipart part, or posts a DocumentEvent body.
 */
package com.symedor.signply.api.external_web

import com.symedor.signply.api.external_web.model.DocumentEvent

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ExternalWebDocumentService {

    @GET
    @Streaming
    suspend fun downloadFile(
        @Header("Authorization") authorization: String?,
        @Url fileUrl: String?
    ): Response<ResponseBody>

    @Multipart
    @POST
    suspend fun uploadFile(
        @Header("Authorization") authorization: String?,
        @Url uploadUrl: String,
        @Part file: MultipartBody.Part
    ): Response<Void>

    @POST
    suspend fun sendEvent(
        @Header("Authorization") authorization: String?,
        @Url eventUrl: String,
        @Body eventData: DocumentEvent
    ): Response<Void>

}
