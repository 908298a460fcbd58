/*
 * Retrofit calls on relative paths of a file service. One converts an uploaded file, sent with its
 * ID as a text part, and returns the result body. The others report a file with a detail part, or
 * check and activate a code, and return only a status.
 */
package com.symedor.signply.api.file_private

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface SIGNplyFilePrivateService {
    @Multipart
    @POST("SignplyConvert")
    suspend fun convertToPDF(
        @Part file: MultipartBody.Part,
        @Part("ID") fileId: RequestBody
    ): Response<ResponseBody>

    @Multipart
    @POST("SignplyPostPDF")
    suspend fun reportErroneousFile(
        @Part file: MultipartBody.Part,
        @Part detail: MultipartBody.Part,
        @Part("ID") fileId: RequestBody
    ): Response<Void>

    /**
     * The id is inserted into the path and URL-encoded by Retrofit, and only the response status
     * carries the answer.
     */
    @GET("SignplyQueryActivate/{id}")
    suspend fun codeCheck(@Path("id") id: String): Response<Void>

    @POST("SignplyActivate")
    suspend fun codeActivate(@Body codeParams: CodeActivateBody): Response<Void>
}
