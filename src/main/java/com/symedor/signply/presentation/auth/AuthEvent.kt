/*
 * Declares a sealed hierarchy of authentication events, so a when expression over them can cover
 * every case without an else branch; some events carry a Google account, an exception, a Context
 * or a received code.
 */
package com.symedor.signply.presentation.auth

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

sealed class AuthEvent {
    data class OnGoogleSignedIn(val googleSignInAccount: GoogleSignInAccount) : AuthEvent()
    data class OnGoogleSignedInFailure(val exception: Exception) : AuthEvent()
    data class OnGoogleSignInClick(val context: Context) : AuthEvent()
    data class OnReceivedCodeMicrosoftDialog(val code: String) : AuthEvent()
    /**
     * Events without a payload are data objects: one shared instance each, with a readable
     * toString.
     */
    data object OnMicrosoftSignInClick : AuthEvent()
    data object RefreshUserIfLogged : AuthEvent()
    data object SignOut : AuthEvent()
    data object OnSignOutClick : AuthEvent()
    data object OnDimissMicrosoftDialogClick : AuthEvent()
    data object OnCloseConfirmSignOutDialog : AuthEvent()
}
