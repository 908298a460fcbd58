package com.symedor.signply.data.repository

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Gives null when there is no body; reads the whole stream into memory.
 */
private suspend fun readResponseBytes(response: Response<ResponseBody>): ByteArray? = response.body()?.byteStream()?.readBytes()
