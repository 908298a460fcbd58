/*
 * Registers this device with a server whose details come from a QR code, running as a foreground
 * IntentService. onStartCommand stores the parsed parameters, and onHandleIntent sends a JSON POST
 * through a synchronous client for type 0 codes. Errors from any stage go through setError into
 * the shared hasError and msgError fields. exit turns those fields into a stop broadcast with
 * status 1 and the message, or with status 0 and null. Because SyncHttpClient runs the response
 * handler before post returns, exit sees the outcome of the request.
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

import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.R;
import com.symedor.signply.Util.ParametersCodeQR;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilBroadcast;
import com.symedor.signply.Util.UtilParam;
import com.symedor.signply.Util.UtilPreference;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadQRCodeService extends IntentService {

    private static final String TAG = ReadQRCodeService.class.getName();
    /**
     * Sent both as the entity's Content-Type header and as the content type argument of post.
     */
    private final String CONTENT_TYPE = "application/json";
    private SyncHttpClient client;
    /**
     * Set only in onStartCommand and read by onHandleIntent; a later intent without the extra
     * keeps the previous value.
     */
    private ParametersCodeQR parameters; // Parámetros iniciales
    /**
     * exit reads this to choose the broadcast status. It is only set, never cleared, in this
     * class, and msgError holds the last message passed to setError.
     */
    private boolean hasError = false;
    private String msgError = "";

    public ReadQRCodeService() {
        super(TAG);
    }

    /**
     * Called from the response handlers and from onHandleIntent. A second call replaces the
     * message, so the last error is the one reported.
     */
    private void setError(String msgError) {
        hasError = true;
        this.msgError = msgError;
    }

    // Ciclo de vida Servicio lectura QR
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // Foreground with notification ID 4323, on a channel separate from the document service's.
        startForeground(4323, getNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // parameters is replaced only when the intent carries a "params" extra. On a fresh
        // instance with a null intent it stays null, and onHandleIntent reports the
        // null-parameters error. It is set before super queues the intent, which the worker
        // thread may handle at once.
        if (intent != null && intent.getParcelableExtra("params") != null) {
            parameters = intent.getParcelableExtra("params");
        }
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand()");

        return START_STICKY;
    }

    private Notification getNotification() {
        Notification notification = null;

        // Same channel-then-build pattern as in GetDocumentService, using this service's channel
        // ID and its device-registration texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("SIGNPLY_DEVICE_REGISTRATION_SERVICE_CHANNEL", getBaseContext().getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(getBaseContext().getString(R.string.channel_description_synchronization_device));
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(getBaseContext(), "SIGNPLY_DEVICE_REGISTRATION_SERVICE_CHANNEL")
                    .setSmallIcon(R.drawable.service_signply)
                    .setContentText(getBaseContext().getString(R.string.service_text))
                    .setStyle(new Notification.InboxStyle().addLine(getBaseContext().getString(R.string.service_inbox_device_registration)))
                    .build();
        } else {
            notification = new NotificationCompat.Builder(getBaseContext(), "SIGNPLY_DEVICE_REGISTRATION_SERVICE_CHANNEL")
                    .setSmallIcon(R.drawable.service_signply)
                    .setContentText(getBaseContext().getString(R.string.service_text))
                    .setStyle(new NotificationCompat.InboxStyle().addLine(getBaseContext().getString(R.string.service_inbox_device_registration)))
                    .build();
        }

        return notification;
    }

    // Ejecución del servicio
    @Override
    protected void onHandleIntent(Intent intent) { // Es síncrono, no se ejecuta hasta haber finalizado lo anterior
        Log.d(TAG, "onHandleIntent()");

        try {
            // A new client is made per intent, with retries disabled, so a failed POST is reported
            // once through onFailure.
            client = new SyncHttpClient();
            client.setTimeout(120 * 1000); // 2 minutos
            client.setMaxRetriesAndTimeout(0, 0);

            // Only type 0, a new device, sends a request. A null parameter set or any other type
            // records an error without network activity.
            if (parameters == null) {
                setError(getString(R.string.dialog_error_text_content_ko_add_device) + "\n" + getString(R.string.error_Service) + "parámetros nulos");
            } else if (parameters.getType() == 0) { // Nuevo dispositivo

                // The receiver id is the stored identifier-device preference with the prefix SA;
                // for example, a stored abc is sent as SAabc.
                newDevice(
                        parameters.getUrl(),
                        "SA" + UtilPreference.getPreferenceString(
                                this,
                                "identifier-device",
                                ""
                        ),
                        parameters.getAlias(),
                        parameters.getOptions()
                );
            } else { // Error
                Log.d(TAG, "[ReadQRCodeServiceInstant - onHandleIntent] Tipo de código QR no válido");
                setError("Tipo de código QR no válido");
            }
            // Runs after newDevice returns. The synchronous handler has already run by then, so
            // hasError reflects the server's answer.
            exit();

        } catch (Exception e) { // Error, revisar dispositivo
            // Covers exceptions from building the request body or making the call. The detail is
            // only logged; the broadcast carries a generic message.
            Log.d(TAG, "[ReadQRCodeServiceInstant - onHandleIntent] Exception: " + e.getMessage());

            setError(getString(R.string.error_Service) + getString(R.string.dialog_error_exception));
            exit();
        }
    }

    // Nuevo dispositivo
    private void newDevice(final String url, final String idDevice, final String alias, final HashMap<String, String> options) throws Exception {
        // The body always carries the receiver id and alias. Options are added only when the map
        // has entries, as a nested JSON object of its string pairs.
        JSONObject data = new JSONObject();
        data.put(Ctes.JSON_REQUEST_ID_RECEIVER, idDevice);
        data.put(Ctes.JSON_REQUEST_ALIAS, alias);
        if (options != null && !options.isEmpty()) {
            data.put(Ctes.JSON_REQUEST_OPTIONS, new JSONObject(options));
        }
        // Encoded explicitly as UTF-8, so non-ASCII alias or option text is sent as typed.
        StringEntity message = new StringEntity(data.toString(), StandardCharsets.UTF_8);
        message.setContentType(new BasicHeader("Content-Type", CONTENT_TYPE));
        client.post(
                getApplicationContext(),
                String.format(
                        Ctes.MENOS_URL_NEW_DEVICE,
                        url
                ),
                message,
                CONTENT_TYPE,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // A reply without a code counts as an error, and returning here skips
                            // all registration steps.
                            Integer code = UtilParam.getIntegerParameterResponse(response, Ctes.JSON_RESPONSE_CODE, null);
                            if (code == null) {
                                Log.d(TAG, "[ReadQRCodeServiceInstant - newDevice - onSuccess] (JSON) code null");

                                setError("(JSON) code null");
                                return;
                            }

                            if (code == Ctes.CODE_OK) { // Nuevo dispositivo correcto
                                Log.d(TAG, "[ReadQRCodeServiceInstant - newDevice - onSuccess] (JSON) code: " + code);

                                // A CODE_OK reply without a device identifier is still an error
                                // and saves nothing.
                                String identifier = UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ID_DEVICE, null);
                                if (identifier == null) {
                                    setError(getString(R.string.service_readqrcode_error_identifier_device));
                                } else {
                                    // Parar servicios GetDocument y NotificationService en caso de estar en ejecución
                                    Service.stopServiceIsRunning(ReadQRCodeService.this.getApplicationContext(), GetDocumentService.class);
                                    // GetDocumentService reads menos-url and menos-identifier on
                                    // every request, so it is stopped before those settings are
                                    // replaced below.
                                    Service.stopServiceIsRunning(ReadQRCodeService.this.getApplicationContext(), NotificationService.class);
                                    // Si ha cambiado la URL de MenosEmail eliminar carpeta de pendientes asíncronos
                                    if (!UtilPreference.getPreferenceString(ReadQRCodeService.this.getApplicationContext(), "menos-url", "").equals(url)) {
                                        // The comparison must run before menos-url is overwritten
                                        // below; otherwise it would always see the new URL and
                                        // never remove the folder.
                                        UtilActivity.removeFolderAsync();
                                    }
                                    // Guardar datos
                                    UtilPreference.setPreferenceString(ReadQRCodeService.this.getApplicationContext(), "menos-url", url);
                                    UtilPreference.setPreferenceString(ReadQRCodeService.this.getApplicationContext(), "menos-identifier", identifier);
                                    UtilPreference.setPreferenceString(ReadQRCodeService.this.getApplicationContext(), "menos-alias", alias);
                                }
                            } else { // Error
                                Log.d(TAG, "[ReadQRCodeServiceInstant - newDevice - onSuccess] (JSON) code: " + code + " - " + UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ERROR, ""));

                                // Any other code is an error, and its message is the server's
                                // error text, which is empty when the reply has none.
                                setError(UtilParam.getStringParameterResponse(response, Ctes.JSON_RESPONSE_ERROR, ""));
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "[ReadQRCodeServiceInstant - newDevice - onSuccess] Exception: " + e.getMessage());

                            setError(getString(R.string.dialog_error_text_content_ko_add_device) + "\nonSuccess Exception: " + e.getMessage());
                        }
                    }

                    // A JSON array reply calls no setError, so exit reports status 0 for it.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.d(TAG, "[ReadQRCodeServiceInstant - newDevice - onFailure] Exception: " + throwable.getMessage());

                        // Both failure variants record the same message, prefixed with the
                        // add-device error text.
                        setError(getString(R.string.dialog_error_text_content_ko_add_device) + "\nonFailure Exception: " + throwable.getMessage());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d(TAG, "[ReadQRCodeServiceInstant - newDevice - onFailure] Exception: " + throwable.getMessage());

                        setError(getString(R.string.dialog_error_text_content_ko_add_device) + "\nonFailure Exception: " + throwable.getMessage());
                    }
                }
        );
    }

    // Parada del servicio
    private void exit() {
        Log.d(TAG, "Fin de servicio");

        // Status 1 carries msgError; status 0 sends null in its place.
        if (hasError) {
            UtilBroadcast.sendStopReadQRCodeServiceInstant(this, 1, msgError);
        } else {
            UtilBroadcast.sendStopReadQRCodeServiceInstant(this, 0, null);
        }

        // stopSelf follows the broadcast, and onDestroy then cancels any request the client still
        // holds.
        stopSelf();
    }

    // Fin servicio
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // The null check skips cancelling when onHandleIntent never created a client.
        if (client != null) {
            client.cancelAllRequests(true);
            client = null;
        }
    }
}
