// A plain stand-in for Google Sign-In's GoogleSignInAccount (a sign-in service): the identity the GoogleSignIn stand-in hands over.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String idToken;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, String displayName, String idToken, Set<Scope> grantedScopes) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.grantedScopes = grantedScopes;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    /** Present only when the sign-in asked for one (requestIdToken). */
    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public Account getAccount() {
        return new Account(email, "com.google");
    }

    @NonNull
    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
