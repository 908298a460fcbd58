/*
 * Gives OkHttp a retry request after an authentication failure, carrying a bearer token that
 * AppAuth refreshes from the stored AuthState when needed. The callback-based refresh is bridged
 * to OkHttp's synchronous authenticate call by blocking on a future until the callback completes
 * it.
 */
package com.symedor.signply.api.user

import android.content.Context
import com.symedor.signply.repository.user.AuthStateManager
import java9.util.concurrent.CompletableFuture
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

class AppAuthAuthenticator(private val authService: AuthorizationService, private val context: Context) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val future = CompletableFuture<Request>()
        val authState = AuthStateManager.getInstance(context).current
        authState.performActionWithFreshTokens(authService) { accessToken: String?, _: String?, ex: AuthorizationException? ->
            if (ex != null) {
                Timber.e("Failed to authorize = $ex")
                AuthStateManager.getInstance(context).replace(AuthState())
            }
            // CompletableFuture keeps only its first completion, so if the failed request already
            // carried an Authorization header, the null wins and the following complete call is
            // ignored; a null return tells OkHttp not to retry.
            if (response.request.header("Authorization") != null) {
                future.complete(null) // Give up, we've already failed to authenticate.
            }
            future.complete(response.request.newBuilder().header("Authorization", "Bearer $accessToken").build())
        }
        return future.get()
    }
}
