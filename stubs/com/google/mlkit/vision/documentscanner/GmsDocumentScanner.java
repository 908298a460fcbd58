// A plain stand-in for ML Kit's document scanner, a Play services module that can't be had: the scanner is not available, so starting a scan fails.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GmsDocumentScanner {

    GmsDocumentScanner() {
    }

    @NonNull
    public Task<IntentSender> getStartScanIntent(@NonNull Activity activity) {
        return Tasks.forException(new UnsupportedOperationException("The document scanner is not available on this device"));
    }
}
