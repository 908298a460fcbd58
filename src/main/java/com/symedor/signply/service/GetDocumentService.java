/*
 * Downloads pending documents from a server one at a time and stores each for signing, running as
 * a foreground IntentService. onHandleIntent loops on getDocumentPending, which sends a
 * synchronous HTTP GET built from the stored menos-url and menos-identifier preferences. Because
 * SyncHttpClient runs its handler on the calling thread, the response is fully handled before the
 * loop tests requestNext. processResponse validates a single-document reply, saves it through
 * Storage and broadcasts it, then sets requestNext so another request follows. A missing or non-OK
 * code, a failed request, an escaping exception or a reply without exactly one document ends the
 * loop through exit, which broadcasts the stop and calls stopSelf.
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
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilBroadcast;
import com.symedor.signply.Util.UtilDevice;
import com.symedor.signply.Util.UtilParam;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.Validation;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDocumentService extends IntentService {

    private static final String TAG = GetDocumentService.class.getName();
    /**
     * Recreated for every request by getDocumentPending. It is kept in a field so
     * initializeRequest can cancel an outstanding call before the next one starts and when the
     * service is destroyed.
     */
    private SyncHttpClient client;
    /**
     * Loop flag for onHandleIntent. It is cleared before each request and set only by
     * processResponse after it has handled a single-document reply, so every other outcome stops
     * the loop.
     */
    private boolean requestNext;

    public GetDocumentService() {
        // IntentService uses this name, the class name, for its background worker thread.
        super(TAG);
    }


    // Ciclo de vida Servicio Documentos Asíncronos
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // Runs in the foreground from creation, with notification ID 4324; ReadQRCodeService uses
        // 4323 on a channel of its own.
        startForeground(4324, getNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand()");

        // START_STICKY asks the system to recreate the service if its process is killed.
        // super.onStartCommand has already queued the intent, and onHandleIntent does not read the
        // intent's contents.
        return START_STICKY;
    }

    private Notification getNotification() {
        Notification notification = null;

        // From Android O a notification must name an existing channel, so the channel is created
        // before building, and repeating the call with the same ID is allowed. Older versions use
        // NotificationCompat, which ignores the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("SIGNPLY_GET_DOCUMENT_SERVICE_CHANNEL", getBaseContext().getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(getBaseContext().getString(R.string.channel_description_synchronization));
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(getBaseContext(), "SIGNPLY_GET_DOCUMENT_SERVICE_CHANNEL")
                    .setSmallIcon(R.drawable.service_signply)
                    .setContentText(getBaseContext().getString(R.string.service_text))
                    .setStyle(new Notification.InboxStyle().addLine(getBaseContext().getString(R.string.service_inbox_documents)))
                    .build();
        } else {
            notification = new NotificationCompat.Builder(getBaseContext(), "SIGNPLY_GET_DOCUMENT_SERVICE_CHANNEL")
                    .setSmallIcon(R.drawable.service_signply)
                    .setContentText(getBaseContext().getString(R.string.service_text))
                    .setStyle(new NotificationCompat.InboxStyle().addLine(getBaseContext().getString(R.string.service_inbox_documents)))
                    .build();
        }

        return notification;
    }

    @Override
    protected void onHandleIntent(Intent intent) { // Es síncrono, no se ejecuta hasta haber finalizado lo anterior
        Log.d(TAG, "onHandleIntent()");

        try {
            // The do-while makes at least one request per handled intent, and each pass finishes
            // its response handling before the condition is tested.
            do {
                requestNext = false;
                getDocumentPending();
            } while (requestNext);

        } catch (Exception e) { // Error, revisar dispositivo
            // Reached only by exceptions that escape getDocumentPending, whose own catch already
            // covers request setup and sending.
            Log.d(TAG, "[GetDocumentService - onHandleIntent] Exception: " + e.getMessage());

            sendErrorAnalytics("gds-exception");

            exit();
        }
    }

    private void getDocumentPending() {
        try {
            // Cancels and drops the previous client before a new one is built, so no earlier
            // request is still pending when this one starts.
            initializeRequest();
            client = new SyncHttpClient();
            // Retries are set to zero, so a failure reaches onFailure once instead of repeating
            // the GET.
            client.setTimeout(60 * 1000); // 1 minuto
            client.setMaxRetriesAndTimeout(0, 0);
            // The URL pattern is filled with the server base URL and then this device's
            // identifier. Both are read from preferences on every pass, so values saved by
            // ReadQRCodeService apply to the next request.
            client.get(
                    String.format(
                            Ctes.MENOS_URL_GET_DOCUMENT,
                            UtilPreference.getPreferenceString (
                                    getApplicationContext(),
                                    "menos-url",
                                    ""
                            ),
                            UtilPreference.getPreferenceString (
                                    getApplicationContext(),
                                    "menos-identifier",
                                    ""
                            )
                    ),
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // The null default makes a reply without a code read as null,
                                // which is treated as a protocol error that stops the service.
                                Integer code = UtilParam.getIntegerParameterResponse(response, Ctes.JSON_RESPONSE_CODE, null);
                                if (code == null) {
                                    Log.d(TAG, "[GetDocumentService - getDocument - onSuccess] (JSON) code null");

                                    sendErrorAnalytics("gds-codigo-null");

                                    exit(); // Error, detener servicio
                                    return;
                                }

                                // Only CODE_OK leads to processResponse. Any other value is logged
                                // with the server's error text and stops the service.
                                if (code == Ctes.CODE_OK) { // Respuesta correcta
                                    Log.d(TAG, "[GetDocumentService - getDocument - onSuccess] (JSON) code: " + code);

                                    processResponse(response);

                                } else { // Error
                                    Log.d(TAG, "[GetDocumentService - getDocument - onSuccess] (JSON) code: " + code + " - " + UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ERROR, ""));

                                    sendErrorAnalytics("gds-codigo-ko");

                                    exit(); // Error, detener servicio
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "[GetDocumentService - getDocument - onSuccess] Exception: " + e.getMessage());

                                sendErrorAnalytics("gds-exception");

                                exit(); // Error, detener servicio
                            }
                        }

                        // A top-level JSON array calls neither exit nor processResponse, so
                        // requestNext stays false and the loop ends without the stop broadcast.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        }

                        // Both failure variants, for a JSON body or a plain-text body, end the
                        // same way with the same analytics tag.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Log.d(TAG, "[GetDocumentService - getDocument - onFailure] Exception: " + throwable.getMessage());

                            sendErrorAnalytics("gds-fracaso");

                            exit(); // Error, detener servicio
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.d(TAG, "[GetDocumentService - getDocument - onFailure] Exception: " + throwable.getMessage());

                            sendErrorAnalytics("gds-fracaso");

                            exit(); // Error, detener servicio
                        }
                    }
            );
        } catch (Exception e) {
            Log.d(TAG, "[GetDocumentService - getDocument] Exception: " + e.getMessage());

            sendErrorAnalytics("gds-exception");

            exit(); // Error, detener servicio
        }
    }

    /**
     * getJSONArray throws JSONException when the documents key is absent or not an array, and that
     * escapes to the onSuccess catch, which stops the service. file and directory are initialised
     * because the catch below reads them and may run before they are assigned.
     */
    private void processResponse(JSONObject response) throws JSONException {
        String file = "";
        String directory = "";

        JSONArray documents = response.getJSONArray(Ctes.JSON_RESPONSE_DOCUMENTS);

        // Exactly one document per reply is processed; an empty list or a list with several
        // entries stops the service through the else branch.
        if (documents != null && documents.length() == 1) {
            Log.d(TAG, "Documento pendiente recibido");

            String id = null;
            String idDocument;
            String document;
            String configuration;
            String timestamp;
            boolean autoOpen = false;

            // Required fields are checked in the order id, document, configuration. Each value is
            // trimmed before the blank check, and the first missing or blank one throws with its
            // own message.
            try {
                if (!documents.getJSONObject(0).has(Ctes.MENOS_RESPONSE_ID_DOCUMENT)) {
                    throw new Exception(getString(R.string.error_getdocuments_document_identifier_not_sent));
                }
                id = documents.getJSONObject(0).getString(Ctes.MENOS_RESPONSE_ID_DOCUMENT).trim();
                if (Validation.isNullOrEmpty(id)) {
                    throw new Exception(getString(R.string.error_getdocuments_document_identifier));
                }
                idDocument = id;

                if (!documents.getJSONObject(0).has(Ctes.MENOS_RESPONSE_DOCUMENT)) {
                    throw new Exception(getString(R.string.error_getdocuments_document_not_sent));
                }
                document = documents.getJSONObject(0).getString(Ctes.MENOS_RESPONSE_DOCUMENT).trim();
                if (Validation.isNullOrEmpty(document)) {
                    throw new Exception(getString(R.string.error_getdocuments_document));
                }

                if (!documents.getJSONObject(0).has(Ctes.MENOS_RESPONSE_CONFIGURATION)) {
                    throw new Exception(getString(R.string.error_getdocuments_configuration_not_sent));
                }

                configuration = documents.getJSONObject(0).getString(Ctes.MENOS_RESPONSE_CONFIGURATION).trim();
                if (Validation.isNullOrEmpty(configuration)) {
                    throw new Exception(getString(R.string.error_getdocuments_configuration));
                }

                // Util converts the creation time to milliseconds text. Without that field the
                // current time is used, so the name then depends on when the document arrives.
                if (documents.getJSONObject(0).has(Ctes.MENOS_RESPONSE_TIMESTAMP_CREATE)) {
                    timestamp = Util.stringUTCToMilliseconds(documents.getJSONObject(0).getString(Ctes.MENOS_RESPONSE_TIMESTAMP_CREATE));
                } else {
                    timestamp = String.valueOf(System.currentTimeMillis());
                }

                // autoOpen stays false unless the field is present.
                if (documents.getJSONObject(0).has(Ctes.MENOS_RESPONSE_AUTO_OPEN)) {
                    autoOpen = Util.convertToBoolean(documents.getJSONObject(0).getString(Ctes.MENOS_RESPONSE_AUTO_OPEN));
                }

                // Example: id 42 with timestamp 1000 gives the name 42-1000, and TYPE_DOCUMENT is
                // appended to it for the stored file.
                String name = idDocument + "-" + timestamp;

                // Auto-open documents go to a separate folder. checkDirectory runs on whichever
                // folder is chosen before the name is checked against it.
                if (autoOpen) {
                    directory = Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS_AUTO;
                    UtilDevice.checkDirectory(new File(directory));
                } else {
                    directory = Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS;
                    UtilDevice.checkDirectory(new File(directory));
                }

                // Rejects an id that would place the file anywhere but directly in the chosen
                // folder. For example, id a/b gives a parent of folder/a and fails this test.
                if (!isInsideDirectory(directory, name + Ctes.TYPE_DOCUMENT)) {
                    throw new Exception(getString(R.string.error_getdocuments_document_identifier));
                }
                file = name;

                // file is assigned only after the folder check passes, so on earlier failures the
                // catch below still sees an empty file name.
                Storage.addPendingDocumentSynchronized(this, directory, file, idDocument, document, configuration);

                // Auto-open documents get a broadcast without a file name; the others get one
                // naming the stored file with its extension.
                if (autoOpen) {
                    UtilBroadcast.sendDocumentPendingAutoOpen(this);
                } else {
                    UtilBroadcast.sendDocumentPending(this, file + Ctes.TYPE_DOCUMENT);
                }
            } catch (Exception e) {
                // The error notification and file removal are attempted only when an id was read,
                // while the notification service is started in every case.
                Log.d(TAG, "[GetDocumentService - processResponse] Exception: " + e.getMessage());
                sendErrorAnalytics("gds-procesamiento");
                // Enviar error con la notificación de error de proceso
                if (id != null && !"".equals(id)) {
                    try {
                        // A failure in either step is only logged, so the notification service
                        // call below still runs.
                        UtilActivity.generateNotificationError(this, id, null, null, e.getMessage());
                        // Borrar documento
                        UtilActivity.removePendingDocument(directory + File.separator + file + Ctes.TYPE_DOCUMENT);
                    } catch (Exception ee) {
                        Log.d(TAG, "[GetDocumentService - processResponse] " + getString(R.string.file_ini_error));
                    }
                }
                // Ejecutar servicio de envío de notificación
                Service.runNotificationService(this);
            }

            // The next document is requested after a success and after a processing error alike,
            // so one bad document does not end the loop. The loop in onHandleIntent makes the next
            // request once this callback has returned.
            requestNext = true;
        } else {
            exit();
        }
    }

    // Comprobar que el fichero queda directamente dentro de la carpeta
    private static boolean isInsideDirectory(String directory, String name) throws IOException {
        // Both paths are made canonical, which resolves . and .. segments and symbolic links, so
        // the comparison is made on real locations. getCanonicalFile can throw IOException, which
        // processResponse catches like any other processing error.
        File base = new File(directory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        // True only when the target's direct parent is the folder itself, so subfolders fail too.
        // For example, x passes while ../x or sub/x does not.
        return base.equals(target.getParentFile());
    }

    // Parada del servicio
    private void exit() {
        Log.d(TAG, "exit()");

        // The stop broadcast goes out before stopSelf. stopSelf without an ID stops the service
        // even if further intents are queued.
        UtilBroadcast.sendStopGetDocumentService(getApplicationContext());
        Log.d(TAG, "Fin de servicio");
        stopSelf();
    }

    // Enviar error a Analytics
    private void sendErrorAnalytics(String error) {
        try {
            // Tags each error with the stored device identifier. Analytics failures are caught and
            // logged, so they never change the outcome the caller has already chosen.
            Analytics.sendErrorAsynchronous(
                    this,
                    "Servicio-Documentos",
                    UtilPreference.getPreferenceString (
                            getApplicationContext(),
                            "menos-identifier",
                            ""
                    ),
                    error
            );
        } catch (Exception e) {
            Log.d(TAG, "[GetDocumentsServiceInstant - showError] Analytics Exception: " + e.getCause());
        }
    }

    // Inicializar datos de llamada
    private void initializeRequest() {
        // cancelAllRequests(true) allows running requests to be interrupted. The null check makes
        // this a no-op before any client exists.
        if (client != null) {
            client.cancelAllRequests(true);
            client = null;
        }
    }

    // Fin servicio
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // Cancels any request still open when the service is destroyed, for example after exit has
        // called stopSelf.
        initializeRequest();
    }
}
