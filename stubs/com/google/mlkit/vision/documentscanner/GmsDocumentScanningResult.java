// A plain stand-in for ML Kit's document scanning result: the scanner stand-in never scans, so no activity result holds one.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class GmsDocumentScanningResult {

    @Nullable
    public static GmsDocumentScanningResult fromActivityResultIntent(@Nullable Intent intent) {
        return null;
    }

    @Nullable
    public abstract Pdf getPdf();

    @Nullable
    public abstract List<Page> getPages();

    public abstract static class Pdf {
        @NonNull
        public abstract Uri getUri();
    }

    public abstract static class Page {
    }
}
