/*
 * Starts a barcode scan activity through the inherited integrator, then swaps the default screen
 * transition for custom slide animations on the activity given at construction.
 */
package com.symedor.signply.QRCode;

import android.app.Activity;

import com.symedor.signply.R;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Methods to initiate the intent qr-code-scanner using IntentIntegrator.
 */
public class IntentQRCode extends IntentIntegrator {
    private Activity activity;

    public IntentQRCode(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void initiate() {
        startActivityForResult(this.createScanIntent(), IntentIntegrator.REQUEST_CODE);
        // Called right after the launch so these enter and exit animations replace the default
        // transition.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
