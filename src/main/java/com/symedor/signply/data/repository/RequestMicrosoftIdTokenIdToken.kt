/*
 * Writes the POST parameters on an open connection and returns the response JSON's id_token on
 * HTTP 200, otherwise null.
 */
package com.symedor.signply.data.repository

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import org.json.JSONObject
import org.json.JSONTokener

class RequestMicrosoftIdTokenIdToken(
    private val connection: HttpURLConnection,
    private val postParams: String
) {
    suspend operator fun invoke(): String? {
        val out = OutputStreamWriter(connection.outputStream)
        out.write(postParams)
        out.flush()

        return if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            val response = connection.inputStream.bufferedReader().use { it.readText() }
            (JSONTokener(response).nextValue() as JSONObject).getString("id_token")
        } else {
            null
        }
    }
}
