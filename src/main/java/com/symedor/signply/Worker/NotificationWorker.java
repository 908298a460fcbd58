/*
 * Periodic background job that hands the notification work to Service.runNotificationService with
 * the application context. Any Exception from that call is logged and turned into
 * Result.failure(); otherwise the run reports success.
 */
package com.symedor.signply.Worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

public class NotificationWorker extends androidx.work.Worker {
    private final String TAG = NotificationWorker.class.getName();

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Log.d(TAG, "doWork()");

            com.symedor.signply.Service.Service.runNotificationService(getApplicationContext());

            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "[NotificationWorker - doWork] Exception: " + e.getMessage());
            return Result.failure();
        }
    }
}
