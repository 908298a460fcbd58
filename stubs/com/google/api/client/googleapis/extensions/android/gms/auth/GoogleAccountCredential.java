// A plain stand-in for the Google API client's GoogleAccountCredential (a sign-in credential): authorises each request with the GoogleAuthUtil stand-in's token for the selected account.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public final class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context context;
    private final String scope;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    @NonNull
    public static GoogleAccountCredential usingOAuth2(@NonNull Context context, @NonNull Collection<String> scopes) {
        return new GoogleAccountCredential(context, "oauth2:" + String.join(" ", scopes));
    }

    @Nullable
    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public void setSelectedAccount(@Nullable Account selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        try {
            request.getHeaders().setAuthorization("Bearer " + GoogleAuthUtil.getToken(context, selectedAccount, scope));
        } catch (GoogleAuthException e) {
            throw new IOException(e);
        }
    }
}
