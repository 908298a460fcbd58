// A plain stand-in for Play services' Task (com.google.android.gms.tasks), which is not on the class path: an already finished result that the other stand-ins hand back.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Task<T> {

    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }

    /** The result; a failed task throws its exception wrapped in a RuntimeException. */
    public T getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** The result; a failed task throws its exception as is when it is an X. */
    public <X extends Throwable> T getResult(@NonNull Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    // The task is already finished, so each listener is called at once.

    @NonNull
    public Task<T> addOnSuccessListener(@NonNull OnSuccessListener<? super T> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    @NonNull
    public Task<T> addOnFailureListener(@NonNull OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    @NonNull
    public Task<T> addOnCompleteListener(@NonNull OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
