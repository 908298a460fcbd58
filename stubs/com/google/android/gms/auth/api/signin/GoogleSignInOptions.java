// A plain stand-in for Google Sign-In's GoogleSignInOptions (a sign-in service): what a sign-in request asks for, read by the GoogleSignIn stand-in.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    /**
     * Asks for no scopes here, whereas Play services' default asks for the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, Collections.emptySet());

    final String serverClientId;
    final Set<Scope> scopes;

    private GoogleSignInOptions(String serverClientId, Set<Scope> scopes) {
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String serverClientId;
        private final Set<Scope> scopes = new LinkedHashSet<>();

        public Builder(@NonNull GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            scopes.addAll(options.scopes);
        }

        @NonNull
        public Builder requestIdToken(@NonNull String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** The stand-in always hands over the e-mail address. */
        @NonNull
        public Builder requestEmail() {
            return this;
        }

        @NonNull
        public Builder requestScopes(@NonNull Scope scope, @NonNull Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, Collections.unmodifiableSet(new LinkedHashSet<>(scopes)));
        }
    }
}
