/*
 * Sends in-process broadcasts through LocalBroadcastManager to three action strings, one per
 * service, each with an integer "result" extra that selects the command. Senders and receivers
 * must agree on these action strings, extra keys and codes, and nothing leaves the app's process.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Clase de uso para acciones con broadcast
 *
 */

public class UtilBroadcast {

    // DownloadDocumentService

    public static void sendDocumentPending(Context context, String nameDocument) {

        // Code 2 with origin 4 reports a pending document by its file name;
        // sendDocumentPendingAutoOpen sends code 2 with origin 5 and no name.
        Intent intent = new Intent("com.symedor.signply.get-document-service");
        intent.putExtra("result", 2);
        intent.putExtra("origin", 4);
        intent.putExtra("name-file", nameDocument);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendDocumentPendingAutoOpen(Context context) {

        Intent intent = new Intent("com.symedor.signply.get-document-service");
        intent.putExtra("result", 2);
        intent.putExtra("origin", 5);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendStopGetDocumentService(Context context) {

        Intent intent = new Intent("com.symedor.signply.get-document-service");
        // Code 3 is the stop command on both the document action and the notification action.
        intent.putExtra("result", 3);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // NotificationService

    public static void sendNotificationAdd(Context context, int origin, String title, String description, String identifier, String statusSignature) {

        Intent intent = new Intent("com.symedor.signply.notification-service");
        // Notification codes: 4 adds, 5 deletes, 2 updates the status and 3 stops; the document
        // identifier always goes under "idDocument".
        intent.putExtra("result", 4);
        // The origin argument is sent under "type", not "origin".
        intent.putExtra("type", origin);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("idDocument", identifier);
        intent.putExtra("status", statusSignature);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendNotificationDelete(Context context, String identifier) {

        Intent intent = new Intent("com.symedor.signply.notification-service");
        intent.putExtra("result", 5);
        intent.putExtra("idDocument", identifier);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendNotificationUpdate(Context context, String identifier, String statusSignature) {

        Intent intent = new Intent("com.symedor.signply.notification-service");
        intent.putExtra("result", 2);
        intent.putExtra("idDocument", identifier);
        intent.putExtra("status", statusSignature);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendStopNotificationService(Context context) {

        Intent intent = new Intent("com.symedor.signply.notification-service");
        intent.putExtra("result", 3);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // ReadQRCodeService

    public static void sendStopReadQRCodeServiceInstant(Context context, int origin, String message) {

        Intent intent = new Intent("com.symedor.signply.read-qr-code-service");
        // Here "result" carries the caller's origin value directly, not a fixed command code.
        intent.putExtra("result", origin);
        intent.putExtra("message", message);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
