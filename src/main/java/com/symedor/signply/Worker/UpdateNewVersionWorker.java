/*
 * Background job that checks whether a newer app version is available, using the Play Core update
 * manager when Analytics.isGms is true and otherwise the JosApps update client when
 * Analytics.isHms is. Both checks are asynchronous: doWork returns success as soon as the request
 * is started, and the answer arrives later in a listener or callback. When an update is found, the
 * "signply-update-new-version" preference is set to true and the periodic job is cancelled through
 * Worker.stopUpdateNewVersionWorker, so no further checks run. If neither check applies, the job
 * simply succeeds.
 */
package com.symedor.signply.Worker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.symedor.signply.Analytics.Analytics;
import com.symedor.signply.Util.UtilPreference;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

public class UpdateNewVersionWorker extends androidx.work.Worker {
    private final String TAG = UpdateNewVersionWorker.class.getName();

    public UpdateNewVersionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork()");

        try {
            if(Analytics.isGms(getApplicationContext())){
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
                // Only a success listener is attached; a failed lookup leaves the flag unchanged
                // and the job keeps its schedule.
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        UtilPreference.setPreferenceBoolean(getApplicationContext(), "signply-update-new-version", true);

                        // Stops the daily schedule once an update is known, so the flag is not
                        // rewritten every day.
                        Worker.stopUpdateNewVersionWorker(getApplicationContext());
                    }
                });

            } else if(Analytics.isHms(getApplicationContext())){
                JosApps.getAppUpdateClient(getApplicationContext())
                        .checkAppUpdate(getApplicationContext(), new UpdateCallBack(getApplicationContext()));
            }

            // Reported before the asynchronous result is known; only exceptions thrown while
            // starting a check produce failure.
            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "[UpdateNewVersionWorker - doWork] Exception: " + e.getMessage());
            return Result.failure();
        }
    }

    private static class UpdateCallBack implements CheckUpdateCallBack {
        private final String TAG = UpdateCallBack.class.getName();
        /**
         * Holds the application context passed from doWork, so the callback can write preferences
         * and cancel work after the worker has returned.
         */
        private Context context;

        private UpdateCallBack(Context context) {
            this.context = context;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                intent.getIntExtra("status", -1);
                intent.getIntExtra("failcause", -1);
                intent.getStringExtra("failreason");

                Serializable serializable = intent.getSerializableExtra("updatesdk_update_info");

                // An ApkUpgradeInfo under "updatesdk_update_info" is taken as an available update;
                // a missing or differently typed extra leaves everything unchanged.
                if (serializable instanceof ApkUpgradeInfo) {
                    UtilPreference.setPreferenceBoolean(context, "signply-update-new-version", true);

                    Worker.stopUpdateNewVersionWorker(context);
                }
            }
        }

        @Override
        public void onUpdateStoreError(int i) {

        }

        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int i) {

        }
    }
}
