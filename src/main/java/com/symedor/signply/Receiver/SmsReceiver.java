/*
 * Handles SMS Retriever broadcasts. It reads the status extra and, on success, cuts the code out
 * from before the trailing app hash and hands it to the registered SmsListener. A timeout and
 * three error statuses map to the listener's other callbacks. The listener is optional and is set
 * through setOTPListener.
 */
package com.symedor.signply.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symedor.signply.Listener.SmsListener;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsReceiver extends BroadcastReceiver {
    /** App hash expected at the end of the SMS; OtpActivity appends it to the OTP text it sends. */
    public static final String APP_TOKEN = "DwukzY5Gtkx";

    /**
     * Null until setOTPListener is called; every branch below checks it, so results arriving
     * earlier are dropped without notice.
     */
    private SmsListener otpListener;
    public void setOTPListener(SmsListener listener) {
        otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored entirely.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // Status codes not listed in this switch produce no callback at all.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    //Strip the app hash and the separator before it:
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // A successful message that does not end with the token is dropped silently,
                    // with no listener call.
                    if (message.trim().endsWith(APP_TOKEN)) {
                        // Drops the token and one character before it. Example: "123456
                        // DwukzY5Gtkx" (18 chars) gives substring(0, 18-11-1=6), which is
                        // "123456".
                        String otp = message.substring(0, (message.length()-APP_TOKEN.length()-1));
                        if (otpListener != null) {
                            otpListener.messageReceived(otp);
                        }
                    }
                    break;
                // A timeout goes to its own callback rather than being reported as an error.
                case CommonStatusCodes.TIMEOUT:
                    if (otpListener != null) {
                        otpListener.onMessageTimeOut();
                    }
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    if (otpListener != null) {
                        // Each error status passes a fixed English text to onMessageError instead
                        // of the numeric code.
                        otpListener.onMessageError("Network error");
                    }
                    break;
                case CommonStatusCodes.API_NOT_CONNECTED:
                    if (otpListener != null) {
                        otpListener.onMessageError("Api not connected");
                    }
                    break;
                case CommonStatusCodes.ERROR:
                    if (otpListener != null) {
                        otpListener.onMessageError("Some thing went wrong");
                    }
                    break;
            }
        }
    }


}
