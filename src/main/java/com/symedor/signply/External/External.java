/*
 * Ends the given activity after setting a result code for the caller's onActivityResult: exitOK
 * sets RESULT_OK, exitKO sets RESULT_FIRST_USER and exitCancel sets RESULT_CANCELED.
 */
package com.symedor.signply.External;

import android.app.Activity;

public class External {

    public static void exitOK(Activity activity){
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public static void exitKO(Activity activity){
        activity.setResult(Activity.RESULT_FIRST_USER);
        activity.finish();
    }

    public static void exitCancel(Activity activity){
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
