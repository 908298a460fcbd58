// A plain stand-in for Play services' Tasks factory, which is not on the class path: makes the finished tasks the other stand-ins hand back.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public final class Tasks {

    private Tasks() {
    }

    @NonNull
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    @NonNull
    public static <T> Task<T> forException(@NonNull Exception e) {
        return new Task<>(null, e);
    }
}
