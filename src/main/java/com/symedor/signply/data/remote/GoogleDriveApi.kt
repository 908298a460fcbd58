/*
 * Declares Retrofit calls against the Google Drive REST API for listing files, multipart upload
 * and folder creation. Each call takes the full Authorization header value from the caller rather
 * than adding one itself.
 */
package com.symedor.signply.data.remote

import com.symedor.signply.data.remote.model.GoogleDriveCreateFolderResponse
import com.symedor.signply.data.remote.model.GoogleDriveFilesResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface GoogleDriveApi {
    @GET("drive/v3/files")
    suspend fun getFiles(@Header("Authorization") authorization: String): GoogleDriveFilesResponse

    /**
     * Retrofit sends parts in parameter order, and Drive's multipart upload expects the metadata
     * part before the media part.
     */
    @Multipart
    @POST("upload/drive/v3/files?uploadType=multipart")
    suspend fun uploadFileToGoogleDrive(
        @Header("Authorization") authorization: String,
        @Part metadata: MultipartBody.Part,
        @Part file: MultipartBody.Part
    ): Response<Void>

    @POST("drive/v3/files")
    suspend fun createFolderInGoogleDrive(
        @Header("Authorization") authorization: String,
        @Body requestBody: RequestBody
    ): GoogleDriveCreateFolderResponse

    companion object {
        const val BASE_URL = "https://www.googleapis.com/"
    }

}
