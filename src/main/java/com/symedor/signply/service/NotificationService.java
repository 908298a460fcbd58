/*
 * Uploads queued notification files one at a time to a server, running as a foreground
 * IntentService. onHandleIntent resets a per-run skip list and calls sendNotification. That method
 * picks the first pending file not yet skipped and reads its INI [Notification] section. It then
 * marks the file's status as notifying, sends a blocking JSON request whose HTTP verb and payload
 * depend on the operation code, and calls itself for the next file. The response handlers run
 * before the request call returns, so they report failures by setting hasError and adding the file
 * path to the skip list, which sendNotification checks right after. The run ends through exit()
 * once no eligible file remains.
 */
package com.symedor.signply.Service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.symedor.signply.Analytics.Analytics;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilBroadcast;
import com.symedor.signply.Util.UtilDevice;
import com.symedor.signply.Util.UtilParam;
import com.symedor.signply.Util.UtilPreference;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.ini4j.Ini;
import org.ini4j.Profile;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work runs on the single IntentService worker thread, so intents are handled one after another,
 * and the fields below are shared only by that thread and the SyncHttpClient callbacks it runs.
 */
public class NotificationService extends IntentService {
    private static final String TAG = NotificationService.class.getName();
    /**
     * Used both as the entity's Content-Type header and as the contentType argument of every
     * request.
     */
    private final String CONTENT_TYPE = "application/json";
    /**
     * Paths of notification files that failed in the current run. getNextNotification skips them
     * so the recursion in sendNotification moves on instead of picking the same file again. It is
     * recreated on every onHandleIntent, so failed files are tried again on the next intent.
     */
    private ArrayList<String> listPathNotificationError;
    /**
     * Replaced for every file in sendNotification, after initializeRequest has cancelled and
     * dropped the previous one.
     */
    private SyncHttpClient client;
    /**
     * Reset to false before each file and set by sendErrorAnalytics. After the request returns, it
     * decides whether the stored status becomes the error-notify text.
     */
    boolean hasError = false;

    public NotificationService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        // Promotes the service to the foreground before any work starts, using the fixed
        // notification id 4323 and the notification built by getNotification.
        startForeground(4323, getNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand()");
        // Asks the system to restart the service if its process is killed; super.onStartCommand
        // has already queued the intent for onHandleIntent.
        return START_STICKY;
    }

    /**
     * Builds the low-priority ongoing notification shown while the service is in the foreground.
     * On Android O and later the channel is created first, and creating an existing channel again
     * is accepted by the system. Older versions use NotificationCompat, where the channel id has
     * no effect.
     */
    private Notification getNotification() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    new NotificationChannel("SIGNPLY_NOTIFICATION_INTENT_SERVICE_CHANNEL",
                            getBaseContext().getString(R.string.channel_name),
                            NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(getBaseContext().getString(R.string.channel_description_synchronization));
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(getBaseContext(), "SIGNPLY_NOTIFICATION_INTENT_SERVICE_CHANNEL")
                    .setSmallIcon(R.drawable.service_signply)
                    .setContentText(getBaseContext().getString(R.string.service_text))
                    .setStyle(new Notification.InboxStyle()
                            .addLine(getBaseContext().getString(R.string.service_inbox_notifications)))
                    .build();
        }
        else {
            notification = new NotificationCompat.Builder(getBaseContext(), "SIGNPLY_NOTIFICATION_INTENT_SERVICE_CHANNEL")
                    .setSmallIcon(R.drawable.service_signply)
                    .setContentText(getBaseContext().getString(R.string.service_text))
                    .setStyle(new NotificationCompat.InboxStyle()
                            .addLine(getBaseContext().getString(R.string.service_inbox_notifications)))
                    .build();
        }
        return notification;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");
        try {
            // A fresh skip list for each intent; getNextNotification and sendErrorAnalytics both
            // need it to be non-null.
            listPathNotificationError = new ArrayList<>();
            sendNotification();
        }
        catch (Exception e) {
            Log.d(TAG, "[NotificationServiceInstant - onHandleIntent] Exception: " + e.getMessage());
            // The path is null here, so nothing joins the skip list and the run simply ends.
            sendErrorAnalytics(null, "ns-exception");
            exit();
        }
    }

    /**
     * Processes one file and then recurses for the next, so each handled file adds a stack frame
     * until getNextNotification returns null. Example: pending files a and b. A's request fails,
     * so a.path joins the skip list. The next call gets b, whose success hands it to
     * Storage.removePendingNotificationSynchronized. The following call is offered only a, which
     * is skipped, so null comes back and exit() ends the run.
     */
    private void sendNotification() throws Exception {
        Ini iniNotification = null;
        File fileNotification = null;
        try {
            Log.d(TAG, "sendNotification()");
            File[] files = Storage.getPendingNotificationsSynchronized();
            if (files != null && files.length > 0) {
                // First file, in the order Storage returns them, that has not failed in this run.
                fileNotification = getNextNotification(files);
                if (fileNotification != null) {
                    Log.d(TAG, "Notificación: " + fileNotification.getName());
                    // Device identifier and server base URL come from preferences; an empty
                    // default goes unchanged into the payload and into the URL format strings.
                    String id = UtilPreference.getPreferenceString(getApplicationContext(), "menos-identifier", "");
                    String url = UtilPreference.getPreferenceString(getApplicationContext(), "menos-url", "");
                    // Clears the previous file's error flag, then cancels any client left from the
                    // previous file before a new one is built below.
                    hasError = false;
                    initializeRequest();
                    // The INI is parsed from what Storage returns for this file. The finally block
                    // removes iniNotification.getFile() only when this call, including all its
                    // recursive calls, unwinds.
                    iniNotification = new Ini(Storage.loadConfigurationNotificationSynchronized(this, fileNotification));
                    Log.d(TAG, "Procesando notificación");
                    Profile.Section section = iniNotification.get("Notification");
                    // 0 = delete, 1 = reject, 2 = document signed, 3 = error
                    int operation = Integer.valueOf(section.get("operation"));
                    String idDocument = section.get("idDocument");
                    String reason = null;
                    // Only delete and reject carry a reason. section.get returns null for a
                    // missing key, and JSONObject.put with a null value leaves that key out of the
                    // payload.
                    if (operation == 0 || operation == 1) {
                        reason = section.get("reason");
                    }
                    String error = null;
                    if (operation == 3) {
                        error = section.get("error");
                    }
                    // The file name is passed as a milliseconds string, so notification files are
                    // expected to be named by a time in milliseconds.
                    String timeStampUTC = Util.millisecondsToStringUTC(fileNotification.getName());
                    client = new SyncHttpClient();
                    // Signed documents get 600000 ms (10 minutes) and the other operations 300000
                    // ms (5 minutes). The next line disables retries, so a failed request is
                    // reported once and the file goes on the skip list.
                    client.setTimeout(operation == 2 ? 600000 : 300000);
                    client.setMaxRetriesAndTimeout(0, 0);
                    if (operation == 0 ||
                            operation == 1 ||
                            operation == 2 ||
                            operation == 3) {
                        // The status is written and broadcast as notifying before the request is
                        // sent, so listeners and the stored file show the attempt while it runs.
                        updateStatus(iniNotification, fileNotification, idDocument, getNotifyingDocument());
                        if (operation == 0) {
                            notificationDelete(fileNotification.getPath(), String.format(Ctes.MENOS_URL_DELETE, url), id, idDocument, reason, timeStampUTC);
                        }
                        else if (operation == 1) {
                            notificationReject(fileNotification.getPath(), String.format(Ctes.MENOS_URL_REJECT, url), id, idDocument, reason, timeStampUTC);
                        }
                        else if (operation == 2) {
                            // The signed document is stored under the same file name as its
                            // notification, inside the asynchronous signed folder.
                            String pathFileDocument = Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION_SIGNED + File.separator + fileNotification.getName();
                            notificationDocumentSigned(pathFileDocument, fileNotification.getPath(), String.format(Ctes.MENOS_URL_DOCUMENT_SIGNED, url), id, idDocument, timeStampUTC);
                        }
                        else if (operation == 3) {
                            notificationError(fileNotification.getPath(), String.format(Ctes.MENOS_URL_ERROR, url), id, idDocument, error, timeStampUTC);
                        }
                    }
                    else {
                        // Any other operation code reaches analytics with the file path, which
                        // also sets hasError and puts the file on the skip list.
                        Log.d(TAG, "[NotificationServiceInstant - sendNotification] Operation no válido en fichero de notificación - " + idDocument);
                        sendErrorAnalytics(fileNotification.getPath(), "ns-exception");
                    }
                    // hasError can only have been set by callbacks that already ran, because
                    // SyncHttpClient calls the handler on this thread before returning.
                    if (hasError) {
                        updateStatus(iniNotification, fileNotification, idDocument, getErrorNotify());
                    }
                    // Recurses whether this file succeeded or failed, relying on the skip list or
                    // on the success handler's removal call to move past it.
                    sendNotification();
                }
                else {
                    exit();
                }
            }
            else {
                exit();
            }
        }
        catch (Exception e) {
            Log.d(TAG, "[NotificationServiceInstant - sendNotification] Exception: " + e.getMessage());
            // If a file was chosen, its path goes on the skip list and processing continues with
            // the next file. An exception from that recursive call reaches onHandleIntent's catch.
            // Without a chosen file nothing can advance, so the run ends.
            sendErrorAnalytics(fileNotification != null ? fileNotification.getPath() : null, "ns-exception");
            if (fileNotification != null) {
                sendNotification();
            }
            else {
                exit();
            }
        }
        finally {
            if (iniNotification != null) {
                Storage.removeTemporary(iniNotification.getFile());
            }
        }
    }

    /**
     * Reports a deletion with an HTTP DELETE whose JSON body holds the device id, document id,
     * reason and device timestamp. On a body code equal to Ctes.CODE_OK, the notified status is
     * broadcast, the pending file is handed to Storage for removal, and a delete broadcast
     * follows. A missing code, any other code, or an exception while handling goes to
     * sendErrorAnalytics with the file path.
     */
    private void notificationDelete(final String pathFileNotification, String url, String id, final String idDocument, String reason, String timeStampUTC) throws Exception {
        Log.d(TAG, "Notificando eliminación: " + idDocument);
        JSONObject jsonParam = new JSONObject();
        jsonParam.put(Ctes.JSON_REQUEST_ID_DEVICE, id);
        jsonParam.put(Ctes.JSON_REQUEST_ID_DOCUMENT, idDocument);
        jsonParam.put(Ctes.JSON_REQUEST_REASON, reason);
        jsonParam.put(Ctes.JSON_REQUEST_TIMESTAMP_DEVICE, timeStampUTC);
        // The body is encoded explicitly as UTF-8 to match the JSON content type set on the next
        // line.
        StringEntity entity = new StringEntity(jsonParam.toString(), StandardCharsets.UTF_8);
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
        Log.d(TAG, "Envio de petición");
        Log.d(TAG, "URL: " + (url != null ? url : "NULA"));
        client.delete(getApplicationContext(), url, entity, CONTENT_TYPE, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The null default sends a response without the code field into its own
                    // code-null branch, separate from a wrong code.
                    Integer code = UtilParam.getIntegerParameterResponse(response, Ctes.JSON_RESPONSE_CODE, null);
                    String error;
                    if (code == null) {
                        Log.d(TAG, "[NotificationServiceInstant - notificationDelete - onSuccess] (JSON) code null - " + idDocument);
                        sendErrorAnalytics(pathFileNotification, "ns-delete-codigo-null");
                    }
                    else if (code == Ctes.CODE_OK) {
                        Log.d(TAG, "[NotificationServiceInstant - notificationDelete - onSuccess] (JSON) code: " + code + " - " + idDocument);
                        UtilBroadcast.sendNotificationUpdate(getApplicationContext(), idDocument, getNotified());
                        Storage.removePendingNotificationSynchronized(pathFileNotification);
                        UtilBroadcast.sendNotificationDelete(getApplicationContext(), idDocument);
                    }
                    else {
                        // The server's error text is used only in the log line; its empty default
                        // keeps "null" out of that line.
                        error = UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ERROR, "");
                        Log.d(TAG, "[NotificationServiceInstant - notificationDelete - onSuccess] (JSON) code: " + code + " - " + error + " - " + idDocument);
                        sendErrorAnalytics(pathFileNotification, "ns-delete-codigo-ko");
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "[NotificationServiceInstant - notificationDelete - onSuccess] Exception (" + idDocument + "): " + e.getMessage());
                    sendErrorAnalytics(pathFileNotification, "ns-delete-exception");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                // A failure with a JSON body and one with a plain-text body are reported the same
                // way, and both put the file on the skip list.
                Log.d(TAG, "[NotificationServiceInstant - notificationDelete - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                sendErrorAnalytics(pathFileNotification, "ns-delete-fracaso");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                Log.d(TAG, "[NotificationServiceInstant - notificationDelete - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                sendErrorAnalytics(pathFileNotification, "ns-delete-fracaso");
            }
        });
    }

    /**
     * Same flow as notificationDelete, but sent as HTTP PUT to the reject URL and with
     * reject-specific analytics labels.
     */
    private void notificationReject(final String pathFileNotification, String url, String id, final String idDocument, String reason, String timeStampUTC) throws Exception {
        Log.d(TAG, "Notificando rechazo: " + idDocument);
        JSONObject jsonParam = new JSONObject();
        jsonParam.put(Ctes.JSON_REQUEST_ID_DEVICE, id);
        jsonParam.put(Ctes.JSON_REQUEST_ID_DOCUMENT, idDocument);
        jsonParam.put(Ctes.JSON_REQUEST_REASON, reason);
        jsonParam.put(Ctes.JSON_REQUEST_TIMESTAMP_DEVICE, timeStampUTC);
        StringEntity entity = new StringEntity(jsonParam.toString(), StandardCharsets.UTF_8);
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
        Log.d(TAG, "Envio de petición");
        Log.d(TAG, "URL: " + (url != null ? url : "NULA"));
        client.put(getApplicationContext(), url, entity, CONTENT_TYPE, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Integer code = UtilParam.getIntegerParameterResponse(response, Ctes.JSON_RESPONSE_CODE, null);
                    String error;
                    if (code == null) {
                        Log.d(TAG, "[NotificationServiceInstant - notificationReject - onSuccess] (JSON) code null - " + idDocument);
                        sendErrorAnalytics(pathFileNotification, "ns-reject-codigo-null");
                    }
                    else if (code == Ctes.CODE_OK) {
                        Log.d(TAG, "[NotificationServiceInstant - notificationReject - onSuccess] (JSON) code: " + code + " - " + idDocument);
                        UtilBroadcast.sendNotificationUpdate(getApplicationContext(), idDocument, getNotified());
                        Storage.removePendingNotificationSynchronized(pathFileNotification);
                        UtilBroadcast.sendNotificationDelete(getApplicationContext(), idDocument);
                    }
                    else {
                        error = UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ERROR, "");
                        Log.d(TAG, "[NotificationServiceInstant - notificationReject - onSuccess] (JSON) code: " + code + " - " + error + " - " + idDocument);
                        sendErrorAnalytics(pathFileNotification, "ns-reject-codigo-ko");
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "[NotificationServiceInstant - notificationReject - onSuccess] Exception (" + idDocument + "): " + e.getMessage());
                    sendErrorAnalytics(pathFileNotification, "ns-reject-exception");
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                Log.d(TAG, "[NotificationServiceInstant - notificationReject - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                sendErrorAnalytics(pathFileNotification, "ns-reject-fracaso");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                Log.d(TAG, "[NotificationServiceInstant - notificationReject - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                sendErrorAnalytics(pathFileNotification, "ns-reject-fracaso");
            }
        });
    }

    /**
     * Same flow as notificationDelete, but sent as HTTP POST to the error URL, with the INI's
     * error text in place of a reason.
     */
    private void notificationError(final String pathFileNotification, String url, String id, final String idDocument, String error, String timeStampUTC) throws Exception {
        Log.d(TAG, "Notificando error: " + idDocument);
        JSONObject jsonParam = new JSONObject();
        jsonParam.put(Ctes.JSON_REQUEST_ID_DEVICE, id);
        jsonParam.put(Ctes.JSON_REQUEST_ID_DOCUMENT, idDocument);
        jsonParam.put(Ctes.JSON_REQUEST_ERROR, error);
        jsonParam.put(Ctes.JSON_REQUEST_TIMESTAMP_DEVICE, timeStampUTC);
        StringEntity entity = new StringEntity(jsonParam.toString(), StandardCharsets.UTF_8);
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
        Log.d(TAG, "Envio de petición");
        Log.d(TAG, "URL: " + (url != null ? url : "NULA"));
        client.post(getApplicationContext(), url, entity, CONTENT_TYPE, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Integer code = UtilParam.getIntegerParameterResponse(response, Ctes.JSON_RESPONSE_CODE, null);
                    String error;
                    if (code == null) {
                        Log.d(TAG, "[NotificationServiceInstant - notificationError - onSuccess] (JSON) code null - " + idDocument);
                        sendErrorAnalytics(pathFileNotification, "ns-error-codigo-null");
                    }
                    else if (code == Ctes.CODE_OK) {
                        Log.d(TAG, "[NotificationServiceInstant - notificationError - onSuccess] (JSON) code: " + code + " - " + idDocument);
                        UtilBroadcast.sendNotificationUpdate(getApplicationContext(), idDocument, getNotified());
                        Storage.removePendingNotificationSynchronized(pathFileNotification);
                        UtilBroadcast.sendNotificationDelete(getApplicationContext(), idDocument);
                    }
                    else {
                        error = UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ERROR, "");
                        Log.d(TAG, "[NotificationServiceInstant - notificationError - onSuccess] (JSON) code: " + code + " - " + error + " - " + idDocument);
                        sendErrorAnalytics(pathFileNotification, "ns-error-codigo-ko");
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "[NotificationServiceInstant - notificationError - onSuccess] Exception (" + idDocument + "): " + e.getMessage());
                    sendErrorAnalytics(pathFileNotification, "ns-error-exception");
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                Log.d(TAG, "[NotificationServiceInstant - notificationError - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                sendErrorAnalytics(pathFileNotification, "ns-error-fracaso");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                Log.d(TAG, "[NotificationServiceInstant - notificationError - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                sendErrorAnalytics(pathFileNotification, "ns-error-fracaso");
            }
        });
    }

    /**
     * Posts the signed document, loaded by Storage from pathFileDocumentSigned, inside the JSON
     * body. On success, both the document path and the notification path are passed to
     * Storage.removePendingNotificationSynchronized. Any exception while building or sending is
     * rethrown wrapped, so the catch in sendNotification skips this file.
     */
    private void notificationDocumentSigned(final String pathFileDocumentSigned, final String pathFileNotification, String url, String id, final String idDocument, String timeStampUTC) throws Exception {
        try {
            Log.d(TAG, "Notificando documento firmado: " + idDocument);
            JSONObject jsonParam = new JSONObject();
            jsonParam.put(Ctes.JSON_REQUEST_ID_DEVICE, id);
            jsonParam.put(Ctes.JSON_REQUEST_ID_DOCUMENT, idDocument);
            // The whole signed document is placed into the JSON string in memory before the
            // request is sent.
            jsonParam.put(Ctes.JSON_REQUEST_DOCUMENT, Storage.loadDocumentSignedNotification(this, new File(pathFileDocumentSigned)));
            jsonParam.put(Ctes.JSON_REQUEST_TIMESTAMP_DEVICE, timeStampUTC);
            StringEntity entity = new StringEntity(jsonParam.toString(), StandardCharsets.UTF_8);
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
            Log.d(TAG, "Envio de petición");
            Log.d(TAG, "URL: " + (url != null ? url : "NULA"));
            client.post(getApplicationContext(), url, entity, CONTENT_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Integer code = UtilParam.getIntegerParameterResponse(response, Ctes.JSON_RESPONSE_CODE, null);
                        String error;
                        if (code == null) {
                            Log.d(TAG, "[NotificationServiceInstant - notificationDocumentSigned - onSuccess] (JSON) code null - " + idDocument);
                            sendErrorAnalytics(pathFileNotification, "ns-signed-codigo-null");
                        }
                        else if (code == Ctes.CODE_OK) {
                            Log.d(TAG, "[NotificationServiceInstant - notificationDocumentSigned - onSuccess] (JSON) code: " + code + " - " + idDocument);
                            UtilBroadcast.sendNotificationUpdate(getApplicationContext(), idDocument, getNotified());
                            // The document path is removed before the notification path. If either
                            // call throws, the catch below reports the notification path as
                            // failed.
                            Storage.removePendingNotificationSynchronized(pathFileDocumentSigned);
                            Storage.removePendingNotificationSynchronized(pathFileNotification);
                            UtilBroadcast.sendNotificationDelete(getApplicationContext(), idDocument);
                        }
                        else {
                            error = UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ERROR, "");
                            Log.d(TAG, "[NotificationServiceInstant - notificationDocumentSigned - onSuccess] (JSON) code: " + code + " - " + error + " - " + idDocument);
                            sendErrorAnalytics(pathFileNotification, "ns-signed-codigo-ko");
                        }
                    }
                    catch (Exception e) {
                        Log.d(TAG, "[NotificationServiceInstant - notificationDocumentSigned - onSuccess] Exception (" + idDocument + "): " + e.getMessage());
                        sendErrorAnalytics(pathFileNotification, "ns-signed-exception");
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    Log.d(TAG, "[NotificationServiceInstant - notificationDocumentSigned - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                    sendErrorAnalytics(pathFileNotification, "ns-signed-fracaso");
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    Log.d(TAG, "[NotificationServiceInstant - notificationDocumentSigned - onFailure] Exception (" + idDocument + "): " + e.getMessage());
                    sendErrorAnalytics(pathFileNotification, "ns-signed-fracaso");
                }
            });
        }
        catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Ends the run by broadcasting the stop to the app and then calling stopSelf. It is called at
     * the deepest recursion level, so the outer sendNotification frames still unwind afterwards
     * and run their finally blocks.
     */
    private void exit() {
        Log.d(TAG, "Fin de servicio");
        UtilBroadcast.sendStopNotificationService(getApplicationContext());
        stopSelf();
    }

    /**
     * Linear scan that returns null once the array is exhausted, which includes the case where
     * every remaining file has failed in this run.
     */
    private File getNextNotification(File[] files) {
        for (File file : files) {
            if (!listPathNotificationError.contains(file.getPath())) {
                return file;
            }
        }
        return null;
    }

    private void addPathNotificationError(String pathFileNotification) {
        listPathNotificationError.add(pathFileNotification);
    }

    /**
     * Shared failure path for every handler. It sends analytics asynchronously and only logs a
     * failure of that call. It then adds the path to the skip list when one is given, and always
     * sets hasError.
     */
    private void sendErrorAnalytics(String pathFileNotification, String code) {
        try {
            Analytics.sendErrorAsynchronous(this, "Servicio-Notification", UtilPreference.getPreferenceString(getApplicationContext(), "menos-identifier", ""), code);
        }
        catch (Exception e) {
            Log.d(TAG, "[NotificationServiceInstant - showError] Analytics Exception: " + e.getCause());
        }
        if (pathFileNotification != null) {
            addPathNotificationError(pathFileNotification);
        }
        hasError = true;
    }

    /**
     * Cancels any in-flight request of the current client, allowing interruption, and drops the
     * reference so callers start from no client.
     */
    private void initializeRequest() {
        if (client != null) {
            client.cancelAllRequests(true);
            client = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Drops the skip list and then cancels any outstanding request when the service is
        // destroyed.
        if (listPathNotificationError != null) {
            listPathNotificationError.clear();
            listPathNotificationError = null;
        }
        initializeRequest();
    }

    /**
     * Each status text is the current time formatted by Util plus a localized string. getNotified
     * is broadcast on success, getErrorNotify is written after a failure, and getNotifyingDocument
     * is written before each request.
     */
    private String getNotified() {
        return Util.millisecondsToString(String.valueOf(System.currentTimeMillis())) + " " + getString(R.string.text_notification_status_notified_document);
    }

    private String getErrorNotify() {
        return Util.millisecondsToString(String.valueOf(System.currentTimeMillis())) + " " + getString(R.string.text_notification_status_error_notify_document);
    }

    private String getNotifyingDocument() {
        return Util.millisecondsToString(String.valueOf(System.currentTimeMillis())) + " " + getString(R.string.text_notification_status_notifying_document);
    }

    /**
     * Writes text into the status key of the [Notification] section and saves the parsed INI to
     * its own file. It then encrypts that file onto the notification file's path with a key built
     * from the file's name, and broadcasts the new status. store() has to run first because
     * encrypt is given the stored file's path as its source.
     */
    private void updateStatus(Ini iniNotification, File fileNotification, String idDocument, String text) throws Exception {
        iniNotification.put("Notification", "status", text);
        iniNotification.store();
        UtilDevice.encrypt(this, iniNotification.getFile().getPath(), fileNotification.getPath(), Util.getKey(fileNotification.getName()));
        UtilBroadcast.sendNotificationUpdate(getApplicationContext(), idDocument, text);
    }
}
