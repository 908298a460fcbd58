// A plain stand-in for ML Kit's document scanning entry point: hands out the GmsDocumentScanner stand-in.
package com.google.mlkit.vision.documentscanner;

import androidx.annotation.NonNull;

public final class GmsDocumentScanning {

    private GmsDocumentScanning() {
    }

    @NonNull
    public static GmsDocumentScanner getClient(@NonNull GmsDocumentScannerOptions options) {
        return new GmsDocumentScanner();
    }
}
