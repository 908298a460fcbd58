// A plain stand-in for Play's in-app review factory: makes the ReviewManager stand-in.
package com.google.android.play.core.review;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    @NonNull
    public static ReviewManager create(@NonNull Context context) {
        return new ReviewManager();
    }
}
