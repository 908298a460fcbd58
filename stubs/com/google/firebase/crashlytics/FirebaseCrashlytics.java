// A plain stand-in for Firebase Crashlytics, a crash-reporting service: non-fatal reports go to the log, nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void recordException(@NonNull Throwable throwable) {
        if (collectionEnabled) Log.w("FirebaseCrashlytics", "non-fatal exception", throwable);
    }
}
