// A plain stand-in for Play services' GoogleAuthUtil, a sign-in service: hands out a local access token for the Google account the sign-in stand-in holds (see GoogleSignIn.setTestIdentity).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** The same account and scope always give the same token; an account not on the device fails. */
    @NonNull
    public static String getToken(@NonNull Context context, Account account, @NonNull String scope) throws GoogleAuthException {
        GoogleSignInAccount device = GoogleSignIn.deviceAccount();
        if (account == null || device == null || !account.name.equals(device.getEmail())) {
            throw new GoogleAuthException("No such Google account on this device");
        }
        return "local-" + UUID.nameUUIDFromBytes((account.name + "\n" + scope).getBytes(StandardCharsets.UTF_8));
    }
}
