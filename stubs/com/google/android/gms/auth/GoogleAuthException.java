// A plain stand-in for Play services' GoogleAuthException, thrown by the GoogleAuthUtil sign-in stand-in.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
