/*
 * Declares the main service's user, notification, subscription, action and document validation
 * calls across v11 and v12 paths. Calls that return Response hand non-2xx statuses back to the
 * caller. Calls that return a plain model throw Retrofit's HttpException on those statuses
 * instead.
 */
package com.symedor.signply.data.remote

import com.symedor.signply.data.remote.model.GetUserResponse
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.data.remote.model.RegisterActionDtoRequest
import com.symedor.signply.data.remote.model.SubscriptionCodeRequest
import com.symedor.signply.data.remote.model.UserNotificationItemResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface SignplyApi {
    /**
     * The notification id is the whole request body, so its wire form depends on the converter
     * installed on the Retrofit instance.
     */
    @POST("v11/User/{userId}/NotificationReading")
    suspend fun makeNotificationReaded(@Path("userId") userId: String, @Body notificationId: Int): Response<Void>

    @POST("v12/User/{id}/SubscriptionCode")
    suspend fun updateSubscriptionCode(
        @Path("id") id: String,
        @Body body: SubscriptionCodeRequest
    ): Response<Unit>

    /**
     * Validation and download post the same three parts and differ only in the type query value: 1
     * here and 3 below.
     */
    @Multipart
    @POST("v12/Document/Validation?type=1")
    suspend fun documentValidation(
        @Part filePart: MultipartBody.Part,
        @Part("deviceUUID") deviceUUID: RequestBody,
        @Part("filePassword") filePassword: RequestBody
    ): Response<ResponseBody>

    @Multipart
    @POST("v12/Document/Validation?type=3")
    suspend fun downloadValidatedDocument(
        @Part filePart: MultipartBody.Part,
        @Part("deviceUUID") deviceUUID: RequestBody,
        @Part("filePassword") filePassword: RequestBody
    ): Response<ResponseBody>

    @PATCH("v11/User/{id}")
    suspend fun updateUser(
        @Path("id") id: String,
        @Body body: List<PatchRequestBody>
    ): Response<Unit>

    /**
     * Both user calls hit the same endpoint. This one throws on a non-2xx status, while the next
     * returns the Response so callers can inspect the code.
     */
    @GET("v11/User/{id}")
    suspend fun getUser(@Path("id") userId: String): GetUserResponse

    @GET("v11/User/{id}")
    suspend fun getUserWithResponse(@Path("id") userId: String): Response<GetUserResponse>

    @GET("v11/User/{id}/Notification")
    suspend fun getUserNotifications(@Path("id") id: String): List<UserNotificationItemResponse>

    /**
     * The Response<Void> result means success is judged from the status alone.
     */
    @POST("v12/User/{userId}/Action")
    suspend fun registerActions(
        @Path("userId") userId: String,
        @Body body: RegisterActionDtoRequest
    ): Response<Void>

    companion object {
        const val BASE_URL = "https://api.example/"
    }
}
