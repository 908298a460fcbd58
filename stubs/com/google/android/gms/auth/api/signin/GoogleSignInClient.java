// A plain stand-in for Google Sign-In's GoogleSignInClient (a sign-in service): the sign-in request's intent, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Starts no screen of its own: the result that comes back for it is read by getSignedInAccountFromIntent. */
    @NonNull
    public Intent getSignInIntent() {
        GoogleSignIn.request(options);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    @NonNull
    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
