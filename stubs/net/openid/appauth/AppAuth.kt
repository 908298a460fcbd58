// A plain stand-in for AppAuth (net.openid.appauth), an OpenID sign-in service: no provider is
// reached. The "authorization page" answers at once for the device's test account (testAccount),
// and the token exchange hands back an unsigned OpenID token naming that account.
package net.openid.appauth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import org.json.JSONObject

object ResponseTypeValues {
    const val CODE = "code"
}

class AuthorizationException(val code: Int, message: String?) : Exception(message) {
    companion object {
        private const val EXTRA = "net.openid.appauth.AuthorizationException"

        /**
         * Any string under this extra becomes an exception with code 1 and that message; AppAuth
         * parses the extra as a serialized exception instead.
         */
        @JvmStatic
        fun fromIntent(intent: Intent): AuthorizationException? =
            intent.getStringExtra(EXTRA)?.let { AuthorizationException(1, it) }
    }
}

class AuthorizationServiceConfiguration(
    val authorizationEndpoint: Uri,
    val tokenEndpoint: Uri,
    val endSessionEndpoint: Uri? = null
) {
    fun interface RetrieveConfigurationCallback {
        fun onFetchConfigurationCompleted(serviceConfiguration: AuthorizationServiceConfiguration?, ex: AuthorizationException?)
    }

    companion object {
        /**
         * Calls back at once with endpoints made by appending authorize, token and logout to the
         * issuer; AppAuth fetches the issuer's discovery document over the network.
         */
        @JvmStatic
        fun fetchFromIssuer(issuer: Uri, callback: RetrieveConfigurationCallback) = callback.onFetchConfigurationCompleted(
            AuthorizationServiceConfiguration(issuer.buildUpon().appendPath("authorize").build(),
                issuer.buildUpon().appendPath("token").build(), issuer.buildUpon().appendPath("logout").build()), null)
    }
}

class AuthorizationRequest(val configuration: AuthorizationServiceConfiguration, val clientId: String,
                           val responseType: String, val redirectUri: Uri, val scope: String?) {
    class Builder(private val configuration: AuthorizationServiceConfiguration, private val clientId: String,
                  private val responseType: String, private val redirectUri: Uri) {
        private var scope: String? = null
        /**
         * Ignored here; AppAuth sends it as the display parameter.
         */
        fun setDisplay(display: String?) = this
        fun setScope(scope: String?) = apply { this.scope = scope }
        fun build() = AuthorizationRequest(configuration, clientId, responseType, redirectUri, scope)
    }
}

class TokenRequest(val configuration: AuthorizationServiceConfiguration, val authorizationCode: String)

class TokenResponse(val accessToken: String?, val idToken: String?, val refreshToken: String?)

class AuthorizationResponse(val request: AuthorizationRequest?, val authorizationCode: String,
                            private val configuration: AuthorizationServiceConfiguration) {
    fun createTokenExchangeRequest() = TokenRequest(configuration, authorizationCode)

    companion object {
        const val EXTRA_CODE = "net.openid.appauth.code"
        const val EXTRA_ENDPOINT = "net.openid.appauth.endpoint"

        @JvmStatic
        fun fromIntent(intent: Intent): AuthorizationResponse? {
            val code = intent.getStringExtra(EXTRA_CODE) ?: return null
            val issuer = Uri.parse(intent.getStringExtra(EXTRA_ENDPOINT))
            return AuthorizationResponse(null, code, AuthorizationServiceConfiguration(issuer, issuer))
        }
    }
}

class EndSessionRequest(val configuration: AuthorizationServiceConfiguration, val idTokenHint: String, val redirectUri: Uri) {
    class Builder(private val configuration: AuthorizationServiceConfiguration, private val idToken: String, private val redirectUri: Uri) {
        fun build() = EndSessionRequest(configuration, idToken, redirectUri)
    }
}

class EndSessionResponse private constructor() {
    companion object {
        /**
         * Gives a response even when the intent holds no result; AppAuth returns null then.
         */
        @JvmStatic
        fun fromIntent(intent: Intent): EndSessionResponse = EndSessionResponse()
    }
}

class AuthorizationService(private val context: Context) {
    fun interface TokenResponseCallback {
        fun onTokenRequestCompleted(response: TokenResponse?, ex: AuthorizationException?)
    }

    /** The answer of the provider's page: a code for the test account, or an error without one. */
    fun getAuthorizationRequestIntent(request: AuthorizationRequest): Intent {
        // Unlike AppAuth, opens no sign-in page: the intent already holds the result extras that
        // fromIntent reads back.
        val intent = Intent(Intent.ACTION_VIEW, request.configuration.authorizationEndpoint)
        val account = testAccount ?: return intent.putExtra("net.openid.appauth.AuthorizationException", "no account")
        return intent.putExtra(AuthorizationResponse.EXTRA_CODE, account)
            .putExtra(AuthorizationResponse.EXTRA_ENDPOINT, request.configuration.tokenEndpoint.toString())
    }

    fun getEndSessionRequestIntent(request: EndSessionRequest) = Intent(Intent.ACTION_VIEW, request.redirectUri)

    /**
     * Synchronous and offline, unlike AppAuth: the code becomes email and sub of an unsigned
     * token, given as access, ID and refresh token alike.
     */
    fun performTokenRequest(request: TokenRequest, callback: TokenResponseCallback) {
        val payload = JSONObject().put("email", request.authorizationCode).put("sub", request.authorizationCode).toString()
        val token = "e30." + Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + "."
        callback.onTokenRequestCompleted(TokenResponse(token, token, token), null)
    }

    fun dispose() {}

    companion object {
        /** The account on this device that the stand-in signs in; null means none. */
        @JvmStatic
        var testAccount: String? = "test.user@example.com"
    }
}

class AuthState() {
    var authorizationServiceConfiguration: AuthorizationServiceConfiguration? = null
        private set
    var accessToken: String? = null
        private set
    var idToken: String? = null
        private set
    var refreshToken: String? = null
        private set
    var authorizationException: AuthorizationException? = null
        private set
    val isAuthorized get() = authorizationException == null && (accessToken != null || idToken != null)

    constructor(config: AuthorizationServiceConfiguration) : this() {
        authorizationServiceConfiguration = config
    }

    fun interface AuthStateAction {
        fun execute(accessToken: String?, idToken: String?, ex: AuthorizationException?)
    }

    fun update(response: AuthorizationResponse?, ex: AuthorizationException?) {
        authorizationException = ex
    }

    fun update(response: TokenResponse?, ex: AuthorizationException?) {
        authorizationException = ex
        response ?: return
        accessToken = response.accessToken
        idToken = response.idToken
        refreshToken = response.refreshToken ?: refreshToken
    }

    /** Tokens never expire here, so the action runs with the ones held, or fails without them. */
    fun performActionWithFreshTokens(service: AuthorizationService, action: AuthStateAction) =
        if (isAuthorized) action.execute(accessToken, idToken, null)
        else action.execute(null, null, AuthorizationException(2, "not authorized"))

    fun jsonSerializeString(): String = JSONObject().apply {
        authorizationServiceConfiguration?.let {
            put("authorizationEndpoint", it.authorizationEndpoint.toString())
            put("tokenEndpoint", it.tokenEndpoint.toString())
            it.endSessionEndpoint?.let { e -> put("endSessionEndpoint", e.toString()) }
        }
        put("accessToken", accessToken); put("idToken", idToken); put("refreshToken", refreshToken)
    }.toString()

    companion object {
        @JvmStatic
        fun jsonDeserialize(json: String) = AuthState().apply {
            val o = JSONObject(json)
            if (o.has("authorizationEndpoint")) authorizationServiceConfiguration = AuthorizationServiceConfiguration(
                Uri.parse(o.getString("authorizationEndpoint")), Uri.parse(o.getString("tokenEndpoint")),
                o.optString("endSessionEndpoint", "").takeIf { it.isNotEmpty() }?.let(Uri::parse))
            accessToken = o.optString("accessToken", "").takeIf { it.isNotEmpty() }
            idToken = o.optString("idToken", "").takeIf { it.isNotEmpty() }
            refreshToken = o.optString("refreshToken", "").takeIf { it.isNotEmpty() }
        }
    }
}
