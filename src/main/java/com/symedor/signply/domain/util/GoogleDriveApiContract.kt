/*
 * Activity result contract that opens the Google Sign-In screen with Drive file access requested.
 * It returns the sign-in task, which the caller resolves into an account.
 */
package com.symedor.signply.domain.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.symedor.signply.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task

/** This class creates a request to the Google Drive connect screen */
class GoogleDriveApiContract : ActivityResultContract<Int, Task<GoogleSignInAccount>?>() {

    /**
     * The Int input is unused, and the ID token is issued for the server client ID held in string
     * resources.
     */
    override fun createIntent(context: Context, input: Int): Intent {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.google_cloud_server_client_id))
            .requestEmail()
            .requestScopes(Constants.GOOGLE_DRIVE_OAUTH_SCOPE)
            .build()

        return GoogleSignIn.getClient(context, gso).signInIntent
    }

    /**
     * Non-OK results give null rather than a failed task, so callers must check for null first.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Task<GoogleSignInAccount>? {
        return if (resultCode == Activity.RESULT_OK) {
            GoogleSignIn.getSignedInAccountFromIntent(intent)
        } else {
            null
        }
    }
}
