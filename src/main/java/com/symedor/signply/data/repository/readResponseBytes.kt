/*
 * Reads the whole body into a byte array, or returns null if body() is null.
 */
package com.symedor.signply.data.repository

import okhttp3.ResponseBody
import retrofit2.Response

private suspend fun readResponseBytes(response: Response<ResponseBody>) =
    response.body()?.byteStream()?.readBytes()
