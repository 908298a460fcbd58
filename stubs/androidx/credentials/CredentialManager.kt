// A plain stand-in for Jetpack Credential Manager (androidx.credentials, a sign-in service): its one provider answers "Sign in with Google" with the identity the GoogleSignIn stand-in holds.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

class CredentialManager private constructor() {

    /** Without a Google option, or without a Google account on the device, there is no credential. */
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val account = GoogleSignIn.deviceAccount()
        if (account == null || request.credentialOptions.none { it is GetSignInWithGoogleOption }) {
            throw GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available")
        }
        return GetCredentialResponse(GoogleIdTokenCredential(account.email!!, account.idToken!!, account.displayName))
    }

    /** The stand-in keeps no credential state, so there is nothing to clear. */
    suspend fun clearCredentialState(request: ClearCredentialStateRequest) {
    }

    companion object {
        @JvmStatic
        fun create(context: Context): CredentialManager = CredentialManager()
    }
}

open class Credential(val type: String, val data: Bundle)

abstract class CredentialOption(val type: String)

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = mutableListOf<CredentialOption>()

        fun addCredentialOption(option: CredentialOption): Builder = apply { options.add(option) }
        fun build(): GetCredentialRequest = GetCredentialRequest(options.toList())
    }
}

class GetCredentialResponse(val credential: Credential)

class ClearCredentialStateRequest
