/*
 * Activity result contract for plain Google Sign-In. It is built like the Drive contract but
 * requests only an ID token and email, without the Drive scope.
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

/** This class creates a request to the Google SignIn screen */
class GoogleSignInApiContract : ActivityResultContract<Int, Task<GoogleSignInAccount>?>() {

    /**
     * The Int input is unused, and GoogleSignIn.getClient builds the launch intent from these
     * options.
     */
    override fun createIntent(context: Context, input: Int): Intent {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.google_cloud_server_client_id))
            .requestEmail()
            .build()

        return GoogleSignIn.getClient(context, signInOptions).signInIntent
    }

    /**
     * A cancelled or failed screen gives null. Otherwise the returned task can still fail and
     * needs checking.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Task<GoogleSignInAccount>? {
        return if (resultCode == Activity.RESULT_OK) GoogleSignIn.getSignedInAccountFromIntent(intent) else null
    }
}
