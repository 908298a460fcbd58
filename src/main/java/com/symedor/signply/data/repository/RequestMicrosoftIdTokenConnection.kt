/*
 * Opens a connection to the URL without sending a request; the cast throws for non-HTTPS URLs.
 */
package com.symedor.signply.data.repository

import java.net.URL
import javax.net.ssl.HttpsURLConnection

class RequestMicrosoftIdTokenConnection(
    private val url: URL
) {
    suspend operator fun invoke(): HttpsURLConnection {
        return url.openConnection() as HttpsURLConnection
    }
}
