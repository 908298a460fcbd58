// A plain stand-in for Play services' OnFailureListener, which is not on the class path.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
