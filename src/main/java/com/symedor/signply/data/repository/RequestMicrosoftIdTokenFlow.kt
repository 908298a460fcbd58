/*
 * Posts an authorization-code grant to the token endpoint under microsoftLoginHost and reports the
 * outcome to a FlowCollector as Resource values. Opening the connection and running the request
 * both switch to Dispatchers.IO, while emissions stay on the caller's context.
 * RequestMicrosoftIdTokenIdToken is built from the connection and body and invoked to yield a
 * nullable token. A null token becomes the could_not_sign_in error. IOException, HttpException and
 * JSONException are caught and mapped to that same message.
 */
package com.symedor.signply.data.repository

import com.symedor.signply.R
import com.symedor.signply.domain.util.Resource
import java.io.IOException
import java.net.URL
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import org.json.JSONException
import retrofit2.HttpException

/** The Microsoft login host; the setting signply.baseUrl points it, like the API clients, at another server. */
internal val microsoftLoginHost: String = System.getProperty("signply.baseUrl") ?: "https://login.microsoftonline.com/"

// Exchanges the Microsoft authorization code for an id token and emits the result.
internal suspend fun UserRepositoryImpl.requestMicrosoftIdTokenFlow(code: String, collector: FlowCollector<Resource<String>>) {
    try {
        val redirectUri = "msauth://app.example/YOUR_SIGNATURE_HASH"
        val body = "grant_type=authorization_code" +
                "&code=" + code +
                "&redirect_uri=" + redirectUri +
                "&client_id=YOUR_CLIENT_ID"
        // The path is appended directly, so the host value must end with a slash, as the default
        // does.
        val url = URL(microsoftLoginHost + "organizations/oauth2/v2.0/token")
        val connection = withContext(Dispatchers.IO) {
            url.openConnection()
        } as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.doInput = true
        connection.doOutput = true
        val idToken = withContext(Dispatchers.IO) {
            RequestMicrosoftIdTokenIdToken(connection, body)()
        }
        // On a token or null, Loading(false) is emitted before the result, but the catch branches
        // emit Error first and then Loading(false).
        collector.emit(Resource.Loading(false))
        if (idToken != null) {
            collector.emit(Resource.Success(idToken))
        } else {
            collector.emit(Resource.Error(context.getString(R.string.could_not_sign_in)))
        }
    } catch (e: IOException) {
        e.printStackTrace()
        collector.emit(Resource.Error(context.getString(R.string.could_not_sign_in)))
        collector.emit(Resource.Loading(false))
    } catch (e: HttpException) {
        e.printStackTrace()
        collector.emit(Resource.Error(context.getString(R.string.could_not_sign_in)))
        collector.emit(Resource.Loading(false))
    } catch (e: JSONException) {
        e.printStackTrace()
        collector.emit(Resource.Error(context.getString(R.string.could_not_sign_in)))
        collector.emit(Resource.Loading(false))
    }
}
