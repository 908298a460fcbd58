/*
 * Schedules and cancels the app's two periodic background jobs through WorkManager: an hourly
 * notification job running NotificationWorker and a daily update check running
 * UpdateNewVersionWorker. Each job is enqueued under a fixed unique name, which the matching stop
 * method uses to cancel it, and each requires a connected network. All four methods catch any
 * Exception, log it at debug level and return normally, so callers never see a scheduling error.
 */
package com.symedor.signply.Worker;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class Worker {
    private static final String TAG = Worker.class.getName();

    // WORKER NOTIFICACIONES //
    public static void runNotificationWorker(Context context) {
        try {
            Log.d(TAG, "Lanzamiento de Worker de notificaciones");

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // Period and initial delay are both one hour, so the first run comes about an hour
            // after scheduling rather than immediately.
            PeriodicWorkRequest worker = new PeriodicWorkRequest.Builder(NotificationWorker.class, 1, TimeUnit.HOURS)
                    .setInitialDelay(1, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .build();

            // KEEP leaves an already enqueued job with this name untouched, so repeated calls do
            // not reset its schedule.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("notificationWorker", ExistingPeriodicWorkPolicy.KEEP, worker);
        } catch (Exception e) {
            Log.d(TAG, "[Worker - runNotificationWorker] Exception: " + e.getMessage());
        }
    }

    public static void stopNotificationWorker(Context context) {
        try {
            Log.d(TAG, "Cancelación de Worker de notificaciones");

            // Cancelling a name that has no enqueued work does nothing.
            WorkManager.getInstance(context).cancelUniqueWork("notificationWorker");
        } catch (Exception e) {
            Log.d(TAG, "[Worker - stopNotificationWorker] Exception: " + e.getMessage());
        }
    }

    // WORKER ACTUALIZACIÓN NUEVA VERSIÓN //
    public static void runUpdateNewVersionWorker(Context context) {
        try {
            Log.d(TAG, "Lanzamiento de Worker de búsqueda de actualización de aplicación");

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // Daily period with a one-day initial delay; UpdateNewVersionWorker cancels this
            // schedule itself after finding an update, and only another call to this method starts
            // it again.
            PeriodicWorkRequest worker = new PeriodicWorkRequest.Builder(UpdateNewVersionWorker.class, 1, TimeUnit.DAYS)
                    .setInitialDelay(1, TimeUnit.DAYS)
                    .setConstraints(constraints)
                    .build();

            WorkManager.getInstance(context).enqueueUniquePeriodicWork("updateNewVersionWorker", ExistingPeriodicWorkPolicy.KEEP, worker);
        } catch (Exception e) {
            Log.d(TAG, "[Worker - runUpdateNewVersionWorker] Exception: " + e.getMessage());
        }
    }

    public static void stopUpdateNewVersionWorker(Context context) {
        try {
            Log.d(TAG, "Cancelación de Worker de búsqueda de actualización de aplicación");

            WorkManager.getInstance(context).cancelUniqueWork("updateNewVersionWorker");
        } catch (Exception e) {
            Log.d(TAG, "[Worker - stopUpdateNewVersionWorker] Exception: " + e.getMessage());
        }
    }
}
