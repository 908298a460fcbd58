/*
 * Shared navigation and error steps for the signing screens, chosen by an integer origin: 4
 * finishes with a result code and the list position, 5 moves on to the next queued document in
 * ReadyAsynchronousActivity, 6 hands over to External.exitKO, and 7 closes the whole task.
 * rejectDocument reports to Analytics, stores a notification, removes the pending file and then
 * starts the notification service, in that order. All notification helpers funnel into
 * generateNotification with a numeric kind code.
 */
package com.symedor.signply.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.symedor.signply.Activity.OtpActivity;
import com.symedor.signply.Activity.RadaeeActivity;
import com.symedor.signply.Activity.ReadyAsynchronousActivity;
import com.symedor.signply.Activity.RecentDocumentsActivity;
import com.symedor.signply.Analytics.Analytics;
import com.symedor.signply.Configuration.ConfigurationSignature;
import com.symedor.signply.External.External;
import com.symedor.signply.R;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Storage.Storage;

/**
 * Clase de uso para general funciones de uso en las activities
 *
 *
 */

public class UtilActivity {

    /**
     * Resets the stored operating mode to 0 before opening the document list, then finishes the
     * current activity so Back does not return to it.
     */
    public static void runRecentDocumentsActivity(Activity curActivity) {

        // Modo de operación normal
        UtilPreference.setPreferenceInt(curActivity.getApplicationContext(), "operating-mode", 0);

        /** Vamos al listado de documentos */
        curActivity.startActivity(new Intent(curActivity.getApplicationContext(), RecentDocumentsActivity.class));
        curActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        curActivity.finish();
    }

    public static void runRecentRadaeeActivity(Activity curActivity, Bundle bundle) {

        Intent intent = new Intent(curActivity.getApplicationContext(), RadaeeActivity.class);
        // FORWARD_RESULT hands the current activity's result target to RadaeeActivity, so
        // RadaeeActivity's result goes to whoever started this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtras(bundle);
        curActivity.startActivity(intent);
        curActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        curActivity.finish();
    }

    public static void exitErrorActivityGeneral(Activity curActivity, int origin, int position) {

        if(origin == 4) {

            // RadaeeActivity
            Intent returnIntent = new Intent();
            // Result code 103 carries the item position under "position-item-recyclerview" back to
            // the caller; rejectDocument uses code 101 with the same key.
            returnIntent.putExtra("position-item-recyclerview", position);
            curActivity.setResult(103, returnIntent);
            curActivity.finish();
            curActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out);

        } else if(origin == 5) {

            String curDocumentName = UtilActivity.getNextDocumentAuto(); // Miramos si en la cola hay algún elemento

            if(curDocumentName != null) {

                Intent intent = new Intent(curActivity.getApplicationContext(), ReadyAsynchronousActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("origin", 5);
                bundle.putString("document-name-device", curDocumentName);
                // The identifier is the queued name's text before its first '-', so "123-doc"
                // gives "123"; a name without '-' makes substring throw, and nothing here catches
                // it.
                bundle.putString("identifier", curDocumentName.substring(0, curDocumentName.indexOf("-")));
                intent.putExtras(bundle);

                // ReadyAsynchronousActivity
                curActivity.startActivity(intent);
                curActivity.finish();
                curActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out);

            } else {
                // An empty queue only closes the screen.
                curActivity.finish();
                curActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }

        } else if(origin == 6) {

            External.exitKO(curActivity);

        } else if(origin == 7) {

            // finishAndRemoveTask also removes the task from the recent-apps list.
            curActivity.finishAndRemoveTask();
            curActivity.overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
        }
    }

    public static void notificationErrorActivityGeneral(Context context, int origin, String id, String description, String tag) {

        // Only origins 4 and 5 do anything; every other origin returns without reporting.
        if(origin == 4 ||
                origin == 5) {

            // Enviamos analytics
            try {
                // An analytics failure is only logged, so the notification service still starts.
                Analytics.sendErrorAsynchronous(context, id, UtilPreference.getPreferenceString(context, "menos-identifier", ""), description);

            } catch (Exception ex) {
                Log.d(tag, "[notificationErrorActivityGeneral] Analytics Exception: " + ex.getCause());
            }

            Service.runNotificationService(context);
        }
    }

    public static void rejectDocument(Activity curActivity, int origin, String idDocument, int position, String reason, ConfigurationSignature configurationSignature, String tag) {

        try {

            // Enviamos analytics
            try {
                Analytics.sendRejectAsynchronous(curActivity.getApplicationContext(), idDocument, UtilPreference.getPreferenceString(curActivity.getApplicationContext(), "menos-identifier", ""));

            } catch (Exception ex) {
                Log.d(tag, "[onPositiveClickDialogReason] Analytics Exception: " + ex.getCause());
            }

            try {
                // A failure to store the notification or remove the pending file, including a null
                // reason, is rethrown with a localized message; the outer catch only logs it, so
                // the service does not start and the screen stays open.
                generateNotificationReject(curActivity.getApplicationContext(), configurationSignature.getIdentifier(), configurationSignature.getTitle(), configurationSignature.getDescription(), reason.trim());
                removePendingDocument(configurationSignature.getPathDocumentDevice());

            } catch (Exception ex) {
                throw new Exception(curActivity.getString(R.string.file_ini_error));
            }

            // The service starts only after the notification is stored and the pending file
            // removed.
            Service.runNotificationService(curActivity.getApplicationContext());

            // Dependiendo de donde viene tendremos que ir a un sitio u otro
            if(origin == 4) {

                // RadaeeActivity
                Intent returnIntent = new Intent();
                returnIntent.putExtra("position-item-recyclerview", position);
                // Result code 101 marks a rejection, as against 103 from exitErrorActivityGeneral.
                curActivity.setResult(101, returnIntent);
                curActivity.finish();
                curActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out);

            } else if(origin == 5) {

                String name = UtilActivity.getNextDocumentAuto(); // Miramos si en la cola hay algún elemento

                if(name != null) {
                    Intent intent = new Intent(curActivity.getApplicationContext(), ReadyAsynchronousActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("origin", 5);
                    bundle.putString("document-name-device", name);
                    // Same naming rule as in exitErrorActivityGeneral: the identifier is the text
                    // before the first '-'.
                    bundle.putString("identifier", name.substring(0, name.indexOf("-")));
                    intent.putExtras(bundle);

                    // ReadyAsynchronousActivity
                    curActivity.startActivity(intent);
                    curActivity.finish();
                    curActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out);

                } else {
                    curActivity.finish();
                    curActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }

        } catch (Exception ex) {
            Log.d(tag, "[rejectDocument] Exception: " + ex.getMessage());
        }
    }

    public static void exitExceptionActivityGeneral(Context context, int origin, String tag) {

        // Origin 6 casts context to Activity, so callers with that origin must pass one; every
        // other origin restarts the app through Util.reset.
        if(origin == 6) {

            // External: KO
            External.exitKO((Activity) context);

        } else {

            Log.d(tag, "Reinicio de app");

            // Reset
            Util.reset(context);
        }
    }

    /**
     * Opens OtpActivity when isSigningMerge is true and RadaeeActivity otherwise, forwarding the
     * bundle and any pending result; context must be an Activity, since it is cast for the start,
     * the transition and finish.
     */
    public static void launchOtpOrRadaeeActivity(Context context, boolean isSigningMerge, Bundle bundle) {

        Intent intent;

        if(isSigningMerge) {
            intent = new Intent(context, OtpActivity.class); // Operación OTP
        } else {
            intent = new Intent(context, RadaeeActivity.class); // Operación de firma
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtras(bundle);
        ((Activity) context).startActivity(intent);

        ((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
        ((Activity) context).finish();
    }

    /**
     * The delete, reject, signed and error variants differ only in the kind code (0, 1, 2, 3) and
     * in which of statusSignature, errorDescription or path is filled; the others stay null.
     */
    public static void generateNotificationDelete(Context context, String identifier, String identifierCustom, String title, String statusSignature) throws Exception {
        generateNotification(context, 0, identifier, identifierCustom, title, statusSignature, null, null);
    }

    public static void generateNotificationError(Context context, String identifier, String identifierCustom, String title, String statusSignature) throws Exception {
        generateNotification(context, 3, identifier, identifierCustom, title, null, statusSignature, null);
    }

    public static void generateNotificationReject(Context context, String identifier, String identifierCustom, String title, String statusSignature) throws Exception {
        generateNotification(context, 1, identifier, identifierCustom, title, statusSignature, null, null);
    }

    public static void generateNotificationDocumentSigned(Context context, String identifier, String identifierCustom, String title, String path) throws Exception {
        generateNotification(context, 2, identifier, identifierCustom, title, null, null, path);
    }

    private static void generateNotification(Context context, int origin, String identifier, String identifierCustom, String title, String statusSignature, String errorDescription, String path) throws Exception {
        // The current time in milliseconds serves as the notification key, so two notifications
        // created in the same millisecond get the same key.
        Storage.addNotificationSynchronized(context, String.valueOf(System.currentTimeMillis()), origin, identifier, identifierCustom, title, statusSignature, errorDescription, path);
    }

    public static void removePendingDocument(String path) {

        Storage.removePendingDocument(path);
    }

    public static void removeFolderAsync() {

        Storage.removeFolderAsync();
    }

    /**
     * Callers treat a null result as an empty queue and otherwise use it as the next document's
     * file name.
     */
    public static String getNextDocumentAuto() {
        return Storage.getNextDocumentAuto();
    }

}
