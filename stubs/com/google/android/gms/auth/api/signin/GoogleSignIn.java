// A plain stand-in for Google Sign-In (a sign-in service): hands the app the identity of the device's one Google account, by default a local test identity; a test may set another (setTestIdentity).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;

public final class GoogleSignIn {

    private static final int SIGN_IN_REQUIRED = 4;

    private static GoogleSignInAccount deviceAccount;
    private static GoogleSignInOptions requested = GoogleSignInOptions.DEFAULT_SIGN_IN;
    private static GoogleSignInAccount signedIn;

    static {
        setTestIdentity("test.user@example.com", "Test User", null);
    }

    private GoogleSignIn() {
    }

    /**
     * Test hook (stand-in only, never called by the app): the Google account on this device, which
     * every sign-in stand-in hands over. A null email means no account, so sign-ins fail; a null
     * idToken is made as an unsigned OpenID token naming email and displayName.
     */
    public static synchronized void setTestIdentity(@Nullable String email, @Nullable String displayName, @Nullable String idToken) {
        signedIn = null;
        if (email == null) {
            deviceAccount = null;
            return;
        }
        if (idToken == null) {
            try {
                JSONObject claims = new JSONObject()
                        .put("iss", "local")
                        .put("sub", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                        .put("email", email)
                        .put("email_verified", true)
                        .put("name", displayName);
                Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
                idToken = base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                        + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        deviceAccount = new GoogleSignInAccount(email, displayName, idToken, Collections.emptySet());
    }

    /** The device's Google account, or null when there is none (read by the other sign-in stand-ins). */
    @Nullable
    public static synchronized GoogleSignInAccount deviceAccount() {
        return deviceAccount;
    }

    static synchronized void request(GoogleSignInOptions options) {
        requested = options;
    }

    static synchronized void signOut() {
        signedIn = null;
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Signs the device account in with what the last sign-in intent asked for. */
    @NonNull
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        if (data == null || deviceAccount == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "No Google account was signed in"));
        }
        signedIn = new GoogleSignInAccount(deviceAccount.getEmail(), deviceAccount.getDisplayName(),
                requested.serverClientId == null ? null : deviceAccount.getIdToken(), requested.scopes);
        return Tasks.forResult(signedIn);
    }

    @Nullable
    public static synchronized GoogleSignInAccount getLastSignedInAccount(@NonNull Context context) {
        return signedIn;
    }

    public static boolean hasPermissions(@Nullable GoogleSignInAccount account, @NonNull Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }
}
