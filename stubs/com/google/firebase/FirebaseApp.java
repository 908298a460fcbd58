// A plain stand-in for FirebaseApp: Firebase's services can't be had here (they don't run under Robolectric), so the app is only remembered.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    @NonNull
    public static synchronized FirebaseApp initializeApp(@NonNull Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
