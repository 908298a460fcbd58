/*
 * Declares one multipart conversion call. It returns Response with an unparsed ResponseBody, so
 * callers check the status and read the body themselves.
 */
package com.symedor.signply.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface IncreasedTimeoutSignplyApi {
    @Multipart
    @POST("v11/Document/Conversion")
    suspend fun documentConversion(
        @Part file: MultipartBody.Part,
        @Part("deviceUUID") deviceUUID: RequestBody
    ): Response<ResponseBody>
}
