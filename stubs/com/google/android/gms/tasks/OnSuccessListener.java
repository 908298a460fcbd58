// A plain stand-in for Play services' OnSuccessListener, which is not on the class path.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
