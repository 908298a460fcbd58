// A plain stand-in for ML Kit's document scanner options: the scanner (a Play services module) can't be had, so the options are only taken.
package com.google.mlkit.vision.documentscanner;

import androidx.annotation.NonNull;

public final class GmsDocumentScannerOptions {

    public static final int RESULT_FORMAT_PDF = 102;
    public static final int SCANNER_MODE_FULL = 1;

    private GmsDocumentScannerOptions() {
    }

    public static final class Builder {

        @NonNull
        public Builder setGalleryImportAllowed(boolean allowed) {
            return this;
        }

        @NonNull
        public Builder setPageLimit(int pageLimit) {
            return this;
        }

        @NonNull
        public Builder setResultFormats(int format, @NonNull int... moreFormats) {
            return this;
        }

        @NonNull
        public Builder setScannerMode(int mode) {
            return this;
        }

        @NonNull
        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions();
        }
    }
}
