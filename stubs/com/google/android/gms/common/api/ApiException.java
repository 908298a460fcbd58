// A plain stand-in for Play services' ApiException (not on the class path): how the sign-in stand-in reports a sign-in that did not complete.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, @NonNull String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
