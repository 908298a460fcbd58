// A plain stand-in for Play services' OnCompleteListener, which is not on the class path.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
