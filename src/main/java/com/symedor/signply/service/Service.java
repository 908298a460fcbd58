/*
 * Static starters for three services: the document fetch service, the notification service and the
 * QR-code reading service. Each run method checks connectivity, and the first two also check
 * external-storage permissions. Each then asks isServiceRunning so that a live instance is not
 * started twice. openService and runReadCodeService choose startForegroundService on API 26 and
 * above, and startService below it. On failure the document and QR paths broadcast a stop through
 * UtilBroadcast, while the notification path only logs.
 */
package com.symedor.signply.Service;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.ParametersCodeQR;
import com.symedor.signply.Util.UtilBroadcast;
import com.symedor.signply.Util.UtilConnection;

public class Service {

    private static final String TAG = Service.class.getName();

    public static void runGetDocumentService(final Context context) {
        try {

            // Network, write-storage and read-storage permission must all hold, or the stop
            // broadcast is sent and nothing is started.
            if(!UtilConnection.hasConnectivity(context.getApplicationContext()) || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                UtilBroadcast.sendStopGetDocumentService(context);
                return;
            }

            // Skips the start while an instance is already reported as running.
            if(!Service.isServiceRunning(context, GetDocumentService.class)) {
                openService(context, GetDocumentService.class);
                Log.d(TAG, "Lanzamos el servicio de obtención de documentos pendientes");
            }

        } catch (Exception e) {
            Log.d(TAG, "[Service - runGetGetDocumentService] EXCEPTION: " + e.getMessage());
            // An exception in the checks or the start ends with the same stop broadcast as a
            // failed check.
            UtilBroadcast.sendStopGetDocumentService(context);
        }
    }

    public static void runNotificationService(Context context) {
        try {

            // Same gate as the document service, but it returns without any broadcast.
            if(!UtilConnection.hasConnectivity(context.getApplicationContext()) || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Starts only when pending notifications are non-null; a non-null empty array still
            // passes.
            if (!Service.isServiceRunning(context, NotificationService.class) && Storage.getPendingNotificationsSynchronized() != null) {
                openService(context, NotificationService.class);
                Log.d(TAG, "Lanzamos el servicio de notificación");
            }

        } catch (Exception e) {
            Log.d(TAG, "[Service - runNotificationService] EXCEPTION: " + e.getMessage());
        }
    }

    private static void openService(Context context, Class<?> service) {
        {
            //Iniciamos el servicio
            Intent serviceIntent = new Intent(context, service);

            // From API 26 a service started this way must call startForeground within the system
            // time limit.
            if(Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    public static void runReadCodeService(Context context, ParametersCodeQR params) {
        try {

            // Only connectivity is checked here. Failure broadcasts code 1 with the no-connection
            // message.
            if(!UtilConnection.hasConnectivity(context.getApplicationContext())) {
                UtilBroadcast.sendStopReadQRCodeServiceInstant(context, 1, context.getString(R.string.dialog_error_not_connection));
                return;
            }

            if(!Service.isServiceRunning(context, ReadQRCodeService.class)) {
                //Iniciamos el servicio
                Intent serviceIntent = new Intent(context, ReadQRCodeService.class);
                // params travels under the "params" key, so ParametersCodeQR must be Serializable
                // or Parcelable.
                serviceIntent.putExtra("params", params);

                if(Build.VERSION.SDK_INT >= 26) {
                    // Started through the application context rather than the caller's context.
                    context.getApplicationContext().startForegroundService(serviceIntent);
                } else {
                    context.getApplicationContext().startService(serviceIntent);
                }
                Log.d(TAG, "Lanzamos el servicio de lectura/procesamiento de código QR");
            }

        } catch (Exception e) {
            Log.d(TAG, "[Service - runReadCodeService] EXCEPTION: " + e.getMessage());
            UtilBroadcast.sendStopReadQRCodeServiceInstant(context, 1, context.getString(R.string.dialog_error_exception));
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {

        boolean isServiceRunning = false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for all running services the system will report; since API 26
        // only the caller's own are returned. Any class-name match sets the flag, and the loop
        // runs to the end.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
            }
        }

        return isServiceRunning;
    }

    public static void stopServiceIsRunning(Context context, Class<?> serviceClass) {

        // stopService is called only when isServiceRunning reports the class.
        if(isServiceRunning(context, serviceClass)) {

            Intent serviceIntent = new Intent(context, serviceClass);
            context.stopService(serviceIntent);
        }
    }

}
